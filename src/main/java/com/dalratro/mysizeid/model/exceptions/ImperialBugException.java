/*
 * Unchecked exception that carries only a message to its RuntimeException parent.
 */
package com.dalratro.mysizeid.model.exceptions;

public class ImperialBugException extends RuntimeException {

    public ImperialBugException(String message) {
        super(message);
    }

}
