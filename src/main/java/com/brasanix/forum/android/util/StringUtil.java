/*
 * Checks text for blankness; trim removes only characters up to U+0020.
 */
package com.brasanix.forum.android.util;

public class StringUtil {

    /** True for null and for text that is empty once trimmed. */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
