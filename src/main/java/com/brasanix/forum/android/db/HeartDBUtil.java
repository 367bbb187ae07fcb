/*
 * Keeps private messages in SQLite: each conversation has its own table named "TABLE" + fromUid +
 * "_" + userId holding its messages, and table_heart_msg holds one row per conversation, keyed
 * "fromUid_userId", with a last time and an unread msgCount. createTable must run before messages
 * for that pair are saved or read, and saveMsgList inserts the summary rows that the count and
 * time updates change; those updates only modify existing rows. Received messages are stored with
 * sender 2 and status 0 and sent ones with sender 1. Saving received messages adds to msgCount,
 * and loading the latest or newer messages resets it to 0. Each public method opens the database
 * and closes it in finally.
 */
package com.brasanix.forum.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.brasanix.forum.android.db.constant.HeartDBConstant;
import com.brasanix.forum.android.model.HeartInfoModel;
import com.brasanix.forum.android.model.HeartModel;
import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.util.MCLogUtil;

import java.util.ArrayList;
import java.util.List;

public class HeartDBUtil extends BaseHeartDBUtil implements HeartDBConstant {

    private Context context;

    /**
     * Created on the first getInstance call. Later calls return that same instance whatever
     * context they pass.
     */
    private static HeartDBUtil heartDBUtil;

    protected HeartDBUtil(Context cxt) {
        super(cxt);
    }

    public static HeartDBUtil getInstance(Context context) {
        if (heartDBUtil == null) {
            heartDBUtil = new HeartDBUtil(context);
        }
        return heartDBUtil;
    }

    /**
     * IF NOT EXISTS makes repeated calls for the same pair harmless. msgId is the primary key, and
     * any exception gives false.
     */
    public boolean createTable(long fromUid, long userId) {
        String tableName = "";
        boolean result = true;
        try {
            openWriteableDB();
            tableName = "TABLE" + fromUid + "_" + userId;
            String sql = "CREATE TABLE IF NOT EXISTS " + tableName
                    + "(msgId long primary key,time long,userId long,content TEXT,sender integer,status integer);";
            writableDatabase.execSQL(sql);

        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            closeWriteableDB();
        }
        return result;
    }

    /**
     * Each message is written by msgId: it updates the row if one exists, otherwise it inserts
     * one. The userId column receives fromUid here.
     */
    public boolean saveMessageInfo(long userId, long fromUid, List<HeartMsgModel> sendPmModels) {
        boolean result = true;

        try {
            openWriteableDB();

            for (int j = 0; j < sendPmModels.size(); j++) {
                HeartMsgModel msg = sendPmModels.get(j);
                ContentValues values = new ContentValues();
                values.put("msgId", msg.getMsgId());
                values.put("time", msg.getTime());
                values.put("userId", fromUid);
                values.put("content", msg.getContent());
                values.put("sender", 2);
                values.put("status", 0);

                if (isRowExisted(writableDatabase, "TABLE" + fromUid + "_" + userId, "msgId", msg.getMsgId())) {
                    writableDatabase.update("TABLE" + fromUid + "_" + userId, values,
                            "msgId = " + msg.getMsgId(), null);
                } else {
                    writableDatabase.insertOrThrow("TABLE" + fromUid + "_" + userId, null, values);
                }
            }

            // The summary takes the time of the list's last element, and its count grows by the
            // list size, counting rewritten duplicates too. With 2 unread and 3 incoming, msgCount
            // becomes 5. An empty list makes get(-1) throw, and the method returns false.
            updateCountAndTime(sendPmModels.get(sendPmModels.size() - 1)
                    .getTime(), sendPmModels.size(), fromUid, userId);

        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            closeWriteableDB();
        }

        return result;
    }

    /**
     * 保存私信列表
     * 
     * @param pmModel
     */
    public void saveMsgList(HeartModel pmModel, long userId) {
        // A null model returns before any database is opened. The early return on an empty list
        // still runs the finally block.
        if (pmModel == null)
            return;

        try {
            openWriteableDB();
            List<HeartInfoModel> pmInfos = pmModel.getPmInfos();
            if (pmInfos == null || pmInfos.isEmpty())
                return;
            for (int i = 0; i < pmInfos.size(); i++) {
                HeartInfoModel infoModel = pmInfos.get(i);
                ContentValues values = new ContentValues();
                // New summary rows start at time 0 and count 0. Rows that already exist keep their
                // values, because only missing keys are inserted.
                values.put("fromUid_userId", infoModel.getFromUid() + "_" + userId);
                values.put("time", 0);
                values.put("msgCount", 0);
                if (!isRowExisted(writableDatabase, "table_heart_msg",
                        "fromUid_userId", infoModel.getFromUid() + "_" + userId)) {
                    writableDatabase.insertOrThrow("table_heart_msg", null,
                            values);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeWriteableDB();
        }
    }

    /**
     * Reads the current msgCount, adds count and writes it back together with time: 4 stored plus
     * 3 gives 7. If no row exists, the original count is taken as 0, the update matches nothing
     * and the result is still true. It does not close the database; its caller's finally does.
     */
    private boolean updateCountAndTime(long time, int count, long fromUid, long userId) {
        boolean result = false;
        try {
            openWriteableDB();
            String selectStr = "SELECT * FROM table_heart_msg where fromUid_userId=?";
            Cursor cursor = writableDatabase.rawQuery(selectStr, new String[] {fromUid + "_" + userId});
            int originalCount = 0;
            if(cursor.moveToFirst()){
                originalCount = cursor.getInt(cursor.getColumnIndex("msgCount"));
            }
            cursor.close();

            count += originalCount;

            String sqlStr = "update table_heart_msg set time = " + time + ",msgCount=" + count
                    + " where fromUid_userId='" + fromUid + "_" + userId + "'";

            writableDatabase.execSQL(sqlStr);

            result = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Sets msgCount to an absolute value, only on an existing row. It returns true even when no
     * row matched, and false only on an exception.
     */
    private boolean updateCount(int count, long fromUid, long userId) {
        boolean result = false;
        try {
            openWriteableDB();
            ContentValues values = new ContentValues();
            values.put("msgCount", count);
            if (isRowExisted(writableDatabase, "table_heart_msg",
                    "fromUid_userId", fromUid + "_" + userId)) {
                writableDatabase.update("table_heart_msg", values,
                        "fromUid_userId = '" + fromUid + "_" + userId + "'", null);
                MCLogUtil.e("update", "存在该条 更新成功？");
            }
            result = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Changes only the time of an existing summary row. It returns true when no row matched and
     * false on an exception.
     */
    public boolean updateTime(long time, long fromUid, long userId) {
        boolean result = true;
        try {
            openWriteableDB();
            ContentValues values = new ContentValues();
            values.put("time", time);
            if (isRowExisted(writableDatabase, "table_heart_msg",
                    "fromUid_userId", fromUid + "_" + userId)) {
                writableDatabase.update("table_heart_msg", values,
                        "fromUid_userId = '" + fromUid + "_" + userId + "'", null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            closeWriteableDB();
        }
        return result;
    }

    /**
     * Returns 0 when no summary row exists or when the query fails.
     */
    public long getMsgListTime(long fromUid, long userId) {
        long time = 0;
        Cursor cursor = null;
        try {
            openReadableDB();
            String sql = "SELECT * FROM table_heart_msg where fromUid_userId=?";
            cursor = readableDatabase.rawQuery(sql, new String[] {fromUid + "_" + userId});

            if (cursor.moveToFirst()) {
                time = cursor.getLong(cursor.getColumnIndex("time"));
            }

        } catch (Exception e) {
            e.printStackTrace();
            time = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeReadableDB();
        }
        return time;
    }

    /**
     * Returns 0 when no summary row exists or when the query fails.
     */
    public int getMsgListCount(long fromUid, long userId) {
        int count = 0;
        Cursor cursor = null;
        try {
            openReadableDB();
            String sql = "SELECT * FROM table_heart_msg where fromUid_userId=?";
            cursor = readableDatabase.rawQuery(sql, new String[] {fromUid + "_" + userId});

            if (cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("msgCount"));
            }

        } catch (Exception e) {
            e.printStackTrace();
            count = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeReadableDB();
        }
        return count;
    }

    /**
     * insertOrThrow fails on a duplicate msgId, and the catch returns false; the finally still
     * closes the database. Sent messages keep the model's status and store userId in the userId
     * column.
     */
    public boolean saveSendMessage(HeartMsgModel msgModel, long fromUid, long userId) {
        boolean result = false;
        if (msgModel == null)
            return result;
        try {
            openWriteableDB();
            ContentValues values = new ContentValues();
            values.put("msgId", msgModel.getMsgId());
            values.put("time", msgModel.getTime());
            values.put("userId", userId);
            values.put("content", msgModel.getContent());
            values.put("sender", 1);
            values.put("status", msgModel.getStatus());
            writableDatabase.insertOrThrow("TABLE" + fromUid + "_" + userId, null, values);

            result = true;

        } catch (Exception e) {
            return false;
        } finally {
            closeWriteableDB();
        }
        return result;
    }

    /**
     * Rows come back oldest first. The unread count resets on the first page (time 0) or when
     * newer messages are fetched (pageFlag 2); loading older pages with pageFlag 1 keeps it. Any
     * error returns null, not an empty list.
     */
    public List<HeartMsgModel> getMessageList(long fromUid, long userId, long time, int limitCount, int pageFlag) {
        List<HeartMsgModel> list = new ArrayList<HeartMsgModel>();

        Cursor cursor = null;
        try {
            String selectSqlStr = getSelectSql(fromUid, userId, time, limitCount, pageFlag);
            openReadableDB();
            cursor = readableDatabase.rawQuery(selectSqlStr, null);
            while (cursor.moveToNext()) {
                HeartMsgModel heartMsgModel = new HeartMsgModel();
                heartMsgModel.setMsgId(cursor.getLong(cursor.getColumnIndex("msgId")));
                heartMsgModel.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                heartMsgModel.setContent(cursor.getString(cursor.getColumnIndex("content")));
                heartMsgModel.setSender(cursor.getInt(cursor.getColumnIndex("sender")));
                heartMsgModel.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                list.add(heartMsgModel);
            }
            if (time == 0) {
                updateCount(0, fromUid, userId);
            } else if(pageFlag == 2){
                updateCount(0, fromUid, userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeReadableDB();
        }
        return list;
    }

    /**
     * time 0 takes the newest limitCount rows and re-sorts them ascending: limit 20 gives the last
     * 20 in chronological order. pageFlag 1 does the same for rows before time. pageFlag 2 returns
     * every received row after time, with no limit. Any other flag with a nonzero time yields an
     * empty string.
     */
    private String getSelectSql(long fromUid, long userId, long time, int limitCount, int pageFlag) {
        String selectSqlStr = "";
        if (time == 0) {
            selectSqlStr =
                    "SELECT * FROM ( SELECT * FROM " + "TABLE" + fromUid + "_" + userId
                            + " ORDER BY time DESC LIMIT "
                            + limitCount + " ) ORDER BY time";
        } else if (pageFlag == 1) {

            selectSqlStr =
                    "SELECT * FROM ( SELECT * FROM " + "TABLE" + fromUid + "_" + userId
                            + " WHERE time < " + time
                            + " ORDER BY time DESC LIMIT " + limitCount + " ) ORDER BY time";
        } else if (pageFlag == 2) {
            selectSqlStr =
                    "SELECT * FROM " + "TABLE" + fromUid + "_" + userId
                            + " WHERE time > "
                            + time + " and sender = 2"
                            + " ORDER BY time";
        }
        return selectSqlStr;
    }

    /**
     * Adds msgCount over all summary rows whose key, after the underscore, equals userId: "7_42"
     * counts for user 42. Any error resets the total to 0.
     */
    public int getTotalCount(long userId) {
        int count = 0;
        Cursor cursor = null;
        try {
            openReadableDB();

            String sql = "SELECT * FROM table_heart_msg";
            cursor = readableDatabase.rawQuery(sql, null);

            // 一个个相加
            while (cursor.moveToNext()) {
                String fromUid_userId = cursor.getString(cursor.getColumnIndex("fromUid_userId"));
                String[] ids = fromUid_userId.split("_");
                long tempUserId = Long.valueOf(ids[1]);
                if (tempUserId == userId) {
                    count = count + cursor.getInt(cursor.getColumnIndex("msgCount"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            count = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeReadableDB();
        }
        return count;
    }
}
