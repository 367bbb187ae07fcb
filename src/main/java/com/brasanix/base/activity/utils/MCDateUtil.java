/*
 * Turns a millisecond timestamp into display text, using a date pattern that is kept as a string
 * resource.
 */
package com.brasanix.base.activity.utils;

import android.content.Context;

import com.brasanix.forum.android.util.MCResource;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MCDateUtil {

    /** The time in milliseconds as a date, in the pattern of the string mc_forum_date_format. */
    public static String convertTime(Context context, long time, MCResource resource) {
        // A new formatter is made on each call and uses the default locale and time zone.
        return new SimpleDateFormat(resource.getString("mc_forum_date_format"))
                .format(new Date(time));
    }
}
