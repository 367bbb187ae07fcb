/*
 * Holder used both ways by HeartMsgServiceImpl. parseInfo fills fromUid, time and count from a
 * heartbeat reply, and createJson reads fromUid, startTime and stopTime to build a message
 * request.
 */
package com.brasanix.forum.android.model;

/**
 * A count with its time (at-me, reply, or one sender's newest message), or a request for one
 * sender's messages between startTime and stopTime (0: no end).
 */
public class HeartInfoModel {

    /**
     * All fields stay 0 when parseInfo got no object for this entry.
     */
    private long fromUid;
    private long time;
    private int count;
    private long startTime;
    private long stopTime;

    public long getFromUid() { return fromUid; }
    public void setFromUid(long fromUid) { this.fromUid = fromUid; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public long getStopTime() { return stopTime; }
    public void setStopTime(long stopTime) { this.stopTime = stopTime; }
}
