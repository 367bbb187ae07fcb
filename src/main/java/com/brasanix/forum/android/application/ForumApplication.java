/*
 * Application subclass that owns one ForumCacheData for the whole process; components reach it by
 * casting getApplication(), as the topic list adapter does.
 */
package com.brasanix.forum.android.application;

import android.app.Application;

/** The app's Application, holding the forum's cached state. */
public class ForumApplication extends Application {

    private final ForumCacheData forumCacheData = new ForumCacheData();

    public ForumCacheData getForumCacheData() {
        return forumCacheData;
    }

    /**
     * It is static, so it holds no reference to the Application.
     */
    public static class ForumCacheData {

        /** True while the list shows all boards together; top icons are then not shown. */
        private boolean all;

        public boolean isAll() { return all; }
        public void setAll(boolean all) { this.all = all; }
    }
}
