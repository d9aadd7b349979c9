/*
 * Helpers that capitalise a string's first character and truncate text.
 */
package com.dalratro.mysizeid.model.utils;

public final class StringUtils {

    public static String capitalize(String str) {
        int strLen = str.length();
        if (strLen == 0) {
            return str;
        } else if (strLen == 1) {
            return str.substring(0, 1).toUpperCase();
        } else {
            return str.substring(0, 1).toUpperCase() + str.substring(1);
        }
    }

    /**
     * ("abcdef", 3, true) gives "abc…": the ellipsis adds one character beyond charLimit.
     */
    public static String limitString(String value, int charLimit, boolean addSuspensionPoints) {
        return value.length() > charLimit
                ? value.substring(0, charLimit) + (addSuspensionPoints ? "…" : "")
                : value;
    }
}
