package com.dalratro.cyrilia.interfaces;

/**
 * Receives a text description of a failed server request.
 */
public interface ServerErrorResponse {
    void onError(String description);
}
