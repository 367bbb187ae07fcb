/*
 * Holder for one topic list row, filled field by field by TopicServiceImpl from a topics reply.
 * Absent strings arrive as empty and absent numbers as 0, except lastReplyDate, hitCount and
 * distance, which arrive as -1.
 */
package com.brasanix.forum.android.model;

/**
 * One topic of a board as the topic list shows it. Distance is in metres, negative when unknown.
 */
public class TopicModel {

    private String title;
    private String userNickName;
    /**
     * -1 when the reply has no last_reply_date.
     */
    private long lastReplyDate;
    /**
     * -1 when hits is absent, unlike replieCount, which falls back to 0.
     */
    private int hitCount;
    private int replieCount;
    /**
     * top, essence, hot and type are copied as ints from the reply, and are 0 when absent.
     */
    private int top;
    private int essence;
    private int hot;
    private int type;
    private String location;
    private int distance;
    /**
     * picPath belongs to each topic; baseUrl is the page's img_url and is the same for every topic
     * from one reply.
     */
    private String picPath;
    private String baseUrl;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUserNickName() { return userNickName; }
    public void setUserNickName(String userNickName) { this.userNickName = userNickName; }
    public long getLastReplyDate() { return lastReplyDate; }
    public void setLastReplyDate(long lastReplyDate) { this.lastReplyDate = lastReplyDate; }
    public int getHitCount() { return hitCount; }
    public void setHitCount(int hitCount) { this.hitCount = hitCount; }
    public int getReplieCount() { return replieCount; }
    public void setReplieCount(int replieCount) { this.replieCount = replieCount; }
    public int getTop() { return top; }
    public void setTop(int top) { this.top = top; }
    public int getEssence() { return essence; }
    public void setEssence(int essence) { this.essence = essence; }
    public int getHot() { return hot; }
    public void setHot(int hot) { this.hot = hot; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public int getDistance() { return distance; }
    public void setDistance(int distance) { this.distance = distance; }
    public String getPicPath() { return picPath; }
    public void setPicPath(String picPath) { this.picPath = picPath; }
    public String getBaseUrl() { return baseUrl; }
    public void setBaseUrl(String baseUrl) { this.baseUrl = baseUrl; }
}
