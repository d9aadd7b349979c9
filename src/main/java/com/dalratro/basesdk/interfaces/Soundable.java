/*
 * Contract for setting step, tick and completion sounds from path strings.
 */
package com.dalratro.basesdk.interfaces;

public interface Soundable {

    void setStepSound(String path);

    void setTickSound(String path);

    void setCompletionSound(String path);
}
