/*
 * Resolves resource ids by name at run time through Resources.getIdentifier, within the app's own
 * package; each typed getter passes its resource type to the one private lookup.
 */
package com.brasanix.forum.android.util;

import android.content.Context;

/**
 * Looks up the app's resources by name, so that shared screens need not know the app's R class.
 */
public class MCResource {

    private final Context context;

    public MCResource(Context context) {
        // Only the application context is kept, never the one passed in.
        this.context = context.getApplicationContext();
    }

    private int getId(String name, String type) {
        // An unknown name gives 0, which getString then hands on to Context.getString.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public int getLayoutId(String name) {
        return getId(name, "layout");
    }

    public int getViewId(String name) {
        return getId(name, "id");
    }

    public int getStringId(String name) {
        return getId(name, "string");
    }

    public int getDrawableId(String name) {
        return getId(name, "drawable");
    }

    public int getColorId(String name) {
        return getId(name, "color");
    }

    public String getString(String name) {
        return context.getString(getStringId(name));
    }
}
