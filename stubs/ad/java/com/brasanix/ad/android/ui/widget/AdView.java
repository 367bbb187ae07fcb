// Stand-in for the ad SDK's view, which cannot be had here: no ad service is reached. showAd
// shows a plain placeholder that names the ad id; free removes it.
package com.brasanix.ad.android.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showAd(String tag, int adId, int position) {
        TextView placeholder = new TextView(getContext());
        placeholder.setText("Ad " + adId);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.BLACK);
        placeholder.setBackgroundColor(0xFFFFE082);
        placeholder.setMinHeight(96);
        addView(placeholder);
    }

    public void free() {
        removeAllViews();
    }
}
