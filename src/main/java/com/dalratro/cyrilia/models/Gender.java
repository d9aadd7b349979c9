/*
 * Sex stored in UserDetails; the parser maps any string other than "male" to FEMALE.
 */
package com.dalratro.cyrilia.models;

public enum Gender {
    MALE, FEMALE
}
