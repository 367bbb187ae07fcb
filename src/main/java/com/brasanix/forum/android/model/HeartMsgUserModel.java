/*
 * Either one pm_list entry, with fromUid and msgList set, or the reply's user entry, with only uid
 * set.
 */
package com.brasanix.forum.android.model;

import java.util.List;

/** The logged-in user (uid), or one sender (fromUid) with its messages. */
public class HeartMsgUserModel {

    private long uid;
    private long fromUid;
    /**
     * The service sets this to a list, which is empty when the sender had no msg_list.
     */
    private List<HeartMsgModel> msgList;

    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public long getFromUid() { return fromUid; }
    public void setFromUid(long fromUid) { this.fromUid = fromUid; }
    public List<HeartMsgModel> getMsgList() { return msgList; }
    public void setMsgList(List<HeartMsgModel> msgList) { this.msgList = msgList; }
}
