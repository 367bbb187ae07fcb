/*
 * Lazily created singleton over one private preferences file. Writes use apply, so they are
 * visible in memory at once and reach disk later. Getters return 0 or "" for keys that were never
 * written. At-me and reply keys end in the user id, so each account keeps its own time and count.
 */
package com.brasanix.forum.android.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's small stored values: the logged-in user, the time from which private messages are
 * fetched, the stored push message list, and the last at-me and reply time and count per user.
 */
public class SharedPreferencesDB {

    private static SharedPreferencesDB sharedPreferencesDB;

    private final SharedPreferences prefs;

    private SharedPreferencesDB(Context context) {
        prefs = context.getSharedPreferences("mc_forum_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferencesDB getInstance(Context context) {
        if (sharedPreferencesDB == null) {
            // The application context is kept, so the singleton holds no activity.
            sharedPreferencesDB = new SharedPreferencesDB(context.getApplicationContext());
        }
        return sharedPreferencesDB;
    }

    public long getUserId() {
        // 0 when no login has been stored.
        return prefs.getLong("user_id", 0);
    }

    /** Stored at login, together with the time from which its messages are fetched. */
    public void setLoginUser(long userId, long startTime) {
        // One edit holds both values, so they are applied together.
        prefs.edit().putLong("user_id", userId).putLong("start_time", startTime).apply();
    }

    public long getStartTime() {
        return prefs.getLong("start_time", 0);
    }

    /** The stored push message list, "" when none is stored. */
    public String getPushMsgListJson() {
        return prefs.getString("push_msg_list_json", "");
    }

    public void setPushMsgListJson(String json) {
        prefs.edit().putString("push_msg_list_json", json).apply();
    }

    public long getAtMeTime(long userId) {
        // Example: user 7 reads at_me_time_7; the count keys and the reply keys follow the same
        // pattern.
        return prefs.getLong("at_me_time_" + userId, 0);
    }

    public int getAtMeCount(long userId) {
        return prefs.getInt("at_me_count_" + userId, 0);
    }

    public void setAtMeModel(long time, int count, long userId) {
        // Time and count go in one edit, so readers see them change together.
        prefs.edit().putLong("at_me_time_" + userId, time).putInt("at_me_count_" + userId, count).apply();
    }

    public long getReplyTime(long userId) {
        return prefs.getLong("reply_time_" + userId, 0);
    }

    public int getReplyCount(long userId) {
        return prefs.getInt("reply_count_" + userId, 0);
    }

    public void setReplyModel(long time, int count, long userId) {
        prefs.edit().putLong("reply_time_" + userId, time).putInt("reply_count_" + userId, count).apply();
    }
}
