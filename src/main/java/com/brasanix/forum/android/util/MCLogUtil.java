/*
 * Logs at error level; a null message is written as the text null.
 */
package com.brasanix.forum.android.util;

import android.util.Log;

public class MCLogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
