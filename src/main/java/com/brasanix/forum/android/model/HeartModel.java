/*
 * Filled by HeartMsgServiceImpl in two shapes. getHeartModel sets heartTime, errorCode, atMeInfo,
 * replyInfo and pmInfos; getHeartMsgModel sets only userModel and pmList, leaving the other fields
 * null or 0.
 */
package com.brasanix.forum.android.model;

import java.util.List;

/**
 * One heartbeat answer (interval, at-me and reply info, newest message time per sender) or one
 * message answer (the logged-in user and the messages per sender).
 */
public class HeartModel {

    private long heartTime;
    /**
     * Empty rather than null when the reply has no err_code, because the value comes from
     * optString.
     */
    private String errorCode;
    private HeartInfoModel atMeInfo;
    private HeartInfoModel replyInfo;
    /**
     * When the service sets these lists they are never null, though they may be empty.
     */
    private List<HeartInfoModel> pmInfos;
    /**
     * Null when the messages reply has no user object.
     */
    private HeartMsgUserModel userModel;
    private List<HeartMsgUserModel> pmList;

    public long getHeartTime() { return heartTime; }
    public void setHeartTime(long heartTime) { this.heartTime = heartTime; }
    public String getErrorCode() { return errorCode; }
    public void setErrorCode(String errorCode) { this.errorCode = errorCode; }
    public HeartInfoModel getAtMeInfo() { return atMeInfo; }
    public void setAtMeInfo(HeartInfoModel atMeInfo) { this.atMeInfo = atMeInfo; }
    public HeartInfoModel getReplyInfo() { return replyInfo; }
    public void setReplyInfo(HeartInfoModel replyInfo) { this.replyInfo = replyInfo; }
    public List<HeartInfoModel> getPmInfos() { return pmInfos; }
    public void setPmInfos(List<HeartInfoModel> pmInfos) { this.pmInfos = pmInfos; }
    public HeartMsgUserModel getUserModel() { return userModel; }
    public void setUserModel(HeartMsgUserModel userModel) { this.userModel = userModel; }
    public List<HeartMsgUserModel> getPmList() { return pmList; }
    public void setPmList(List<HeartMsgUserModel> pmList) { this.pmList = pmList; }
}
