/*
 * Fills the {0} placeholder of a string resource with one value.
 */
package com.brasanix.base.activity.utils;

import android.content.Context;

public class MCStringBundleUtil {

    /** The string resource with its {0} replaced by arg. */
    public static String resolveString(int stringId, String arg, Context context) {
        // Every {0} is replaced, and a null arg throws NullPointerException.
        return context.getString(stringId).replace("{0}", arg);
    }
}
