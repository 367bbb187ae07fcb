/*
 * Shows a string in a TextView with one character range drawn in a colour that is looked up by its
 * resource name.
 */
package com.brasanix.base.activity.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.brasanix.forum.android.util.MCResource;

public class MCColorUtil {

    /** Sets text on the view with characters start to end (exclusive) in the named colour. */
    public static void setTextViewPart(Context context, TextView textView, String text,
            int start, int end, String colorName) {
        SpannableString spannable = new SpannableString(text);
        int color = context.getColor(new MCResource(context).getColorId(colorName));
        // With INCLUSIVE_EXCLUSIVE, text typed at start takes the colour and text typed at end
        // does not; setSpan throws when the range falls outside the text.
        spannable.setSpan(new ForegroundColorSpan(color), start, end,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }
}
