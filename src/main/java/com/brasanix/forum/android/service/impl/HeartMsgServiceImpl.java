/*
 * Heartbeat client: each call reads the stored user id, sends one HttpUtil request and maps the
 * JSON reply into HeartModel objects. Parsing is lenient: missing keys become 0, empty strings or
 * empty lists, so only a null reply from HttpUtil signals failure. createJson builds the string
 * that getHeartMsgModel then passes to HttpUtil along with the messages path.
 */
package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.HeartInfoModel;
import com.brasanix.forum.android.model.HeartModel;
import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.model.HeartMsgUserModel;
import com.brasanix.forum.android.service.HeartMsgService;
import com.brasanix.forum.android.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class HeartMsgServiceImpl implements HeartMsgService {

    private final Context context;

    public HeartMsgServiceImpl(Context context) {
        this.context = context;
    }

    /**
     * Read on every call, so a new login applies from the next request onward; 0 when no user is
     * stored.
     */
    private long getUserId() {
        return SharedPreferencesDB.getInstance(context).getUserId();
    }

    @Override
    public HeartModel getHeartModel() {
        // The heartbeat passes no JSON to HttpUtil.
        JSONObject json = HttpUtil.request(context, "heart?userId=" + getUserId(), null);
        if (json == null) {
            return null;
        }
        HeartModel heartModel = new HeartModel();
        heartModel.setErrorCode(json.optString("err_code"));
        heartModel.setHeartTime(json.optLong("heart_time"));
        // parseInfo never returns null, so both infos are always set, with all fields zero when
        // absent.
        heartModel.setAtMeInfo(parseInfo(json.optJSONObject("at_me")));
        heartModel.setReplyInfo(parseInfo(json.optJSONObject("reply")));
        List<HeartInfoModel> pmInfos = new ArrayList<HeartInfoModel>();
        JSONArray array = json.optJSONArray("pm_infos");
        // The null check in the loop condition turns a missing pm_infos into an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            // An element that is not an object gives null here, and parseInfo turns it into an
            // all-zero entry.
            pmInfos.add(parseInfo(array.optJSONObject(i)));
        }
        heartModel.setPmInfos(pmInfos);
        return heartModel;
    }

    private HeartInfoModel parseInfo(JSONObject obj) {
        HeartInfoModel info = new HeartInfoModel();
        if (obj != null) {
            info.setFromUid(obj.optLong("from_uid"));
            info.setTime(obj.optLong("time"));
            info.setCount(obj.optInt("count"));
        }
        return info;
    }

    @Override
    public String createJson(List<HeartInfoModel> infoModels) {
        JSONArray array = new JSONArray();
        try {
            // Example: fromUid 5, startTime 100 and stopTime 0 add
            // {"from_uid":5,"start_time":100,"stop_time":0}; a null list throws
            // NullPointerException.
            for (HeartInfoModel info : infoModels) {
                array.put(new JSONObject().put("from_uid", info.getFromUid())
                        .put("start_time", info.getStartTime())
                        .put("stop_time", info.getStopTime()));
            }
            return new JSONObject().put("pm_infos", array).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public HeartModel getHeartMsgModel(String json) {
        JSONObject result = HttpUtil.request(context, "messages?userId=" + getUserId(), json);
        if (result == null) {
            return null;
        }
        HeartModel heartModel = new HeartModel();
        JSONObject user = result.optJSONObject("user");
        if (user != null) {
            HeartMsgUserModel userModel = new HeartMsgUserModel();
            userModel.setUid(user.optLong("uid"));
            heartModel.setUserModel(userModel);
        }
        List<HeartMsgUserModel> pmList = new ArrayList<HeartMsgUserModel>();
        JSONArray senders = result.optJSONArray("pm_list");
        for (int i = 0; senders != null && i < senders.length(); i++) {
            // Each pm_list and msg_list entry must be an object, because otherwise optJSONObject
            // gives null and the next opt call throws.
            JSONObject sender = senders.optJSONObject(i);
            HeartMsgUserModel senderModel = new HeartMsgUserModel();
            senderModel.setFromUid(sender.optLong("from_uid"));
            List<HeartMsgModel> msgList = new ArrayList<HeartMsgModel>();
            JSONArray msgs = sender.optJSONArray("msg_list");
            // A missing msg_list gives the sender an empty list rather than null.
            for (int j = 0; msgs != null && j < msgs.length(); j++) {
                JSONObject msg = msgs.optJSONObject(j);
                HeartMsgModel msgModel = new HeartMsgModel();
                // sender and status are not read from the reply, so they stay 0.
                msgModel.setMsgId(msg.optLong("msg_id"));
                msgModel.setTime(msg.optLong("time"));
                msgModel.setContent(msg.optString("content"));
                msgList.add(msgModel);
            }
            senderModel.setMsgList(msgList);
            pmList.add(senderModel);
        }
        heartModel.setPmList(pmList);
        return heartModel;
    }
}
