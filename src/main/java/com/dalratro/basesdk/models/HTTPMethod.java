/*
 * Lists the HTTP request methods callers can choose between.
 */
package com.dalratro.basesdk.models;

public enum HTTPMethod {
    POST,
    GET
}
