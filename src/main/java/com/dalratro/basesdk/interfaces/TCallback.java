package com.dalratro.basesdk.interfaces;

/**
 * A Callback taking a single parameter
 *
 * @param <T> the type parameter
 */
public interface TCallback<T> {

    /**
     * The method to be executed in the Callback
     */
    void execute(T t);
}
