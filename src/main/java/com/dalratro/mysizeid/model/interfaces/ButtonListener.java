/*
 * Two-method contract that lets an implementer switch its buttons on or off.
 */
package com.dalratro.mysizeid.model.interfaces;

public interface ButtonListener {

    void enableButtons();

    void disableButtons();

}
