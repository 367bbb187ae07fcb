/*
 * Names shared by the helper's CREATE TABLE and by the queries.
 */
package com.brasanix.forum.android.db.constant;

/** Names of the private message database and of its summary table. */
public interface HeartDBConstant {

    String DATABASE_NAME = "mc_forum_heart_msg.db";
    /**
     * Raising this makes the helper call onUpgrade.
     */
    int DATABASE_VERSION = 1;
    String TABLE_HEART_MSG = "table_heart_msg";
    String FROM_UID_USER_ID = "fromUid_userId";
    String TIME = "time";
    String MSG_COUNT = "msgCount";
}
