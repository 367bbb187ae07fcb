/*
 * Heartbeat contract, in call order: getHeartModel polls the counts and each sender's newest time,
 * createJson turns per-sender time ranges into a request, and getHeartMsgModel fetches those
 * messages.
 */
package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.HeartInfoModel;
import com.brasanix.forum.android.model.HeartModel;

import java.util.List;

public interface HeartMsgService {

    /** The logged-in user's heartbeat; null when the server cannot be reached. */
    HeartModel getHeartModel();

    /** The request for each sender's messages from its start time to its stop time. */
    String createJson(List<HeartInfoModel> infoModels);

    /** The messages that a createJson request asks for; null when the server cannot be reached. */
    HeartModel getHeartMsgModel(String json);
}
