/*
 * Request methods the request builder handles; only POST and DELETE send a body.
 */
package com.dalratro.mysizeid.model.networking;

public enum HTTPMethod {
    GET,
    POST,
    DELETE
}
