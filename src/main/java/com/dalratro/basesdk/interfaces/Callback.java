/*
 * Action with no argument and no result, run later through execute.
 */
package com.dalratro.basesdk.interfaces;

public interface Callback {

    void execute();
}
