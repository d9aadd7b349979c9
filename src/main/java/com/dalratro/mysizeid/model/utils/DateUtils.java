/*
 * Decides whether a timestamp lies at least three days in the past, returning false before then
 * and whenever the text fails to parse.
 */
package com.dalratro.mysizeid.model.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    private static final int NEW_USER_DAYS_DIFFERENCE = 3;
    /**
     * 3 * 24 * 60 * 60 = 259200 still fits an int; the 1000L factor makes the whole product a
     * long, 259,200,000 ms.
     */
    private static final long NEW_USER_DAYS_DIFFERENCE_TIME_MILLIS = NEW_USER_DAYS_DIFFERENCE * 24 * 60 * 60 * 1000L;

    private DateUtils() {}

    public static boolean shouldShowNewShoeSizeDialog(String date) {
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZ", Locale.US);
            Date creationDate = sdf.parse(date);

            long creationDateMillis = creationDate.getTime();
            long threeDaysDate = creationDateMillis + NEW_USER_DAYS_DIFFERENCE_TIME_MILLIS;
            return System.currentTimeMillis() >= threeDaysDate;
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return false;
    }
}
