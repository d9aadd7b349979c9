package com.dalratro.cyrilia.interfaces;

/**
 * Receives a garment size result as a plain string.
 */
public interface SizeResult {
    void onResult(String result);
}
