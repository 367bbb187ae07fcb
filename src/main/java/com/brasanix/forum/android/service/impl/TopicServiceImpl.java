/*
 * Fetches one page of topics over HTTP and flattens the reply into a single list: every anno_list
 * entry first, as AnnoModel, then every list entry, as TopicModel. AnnoModel extends TopicModel,
 * so both fit in one list, and instanceof tells them apart.
 */
package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.model.AnnoModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.TopicService;
import com.brasanix.forum.android.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TopicServiceImpl implements TopicService {

    private final Context context;

    public TopicServiceImpl(Context context) {
        this.context = context;
    }

    @Override
    public List<TopicModel> getTopicList(long boardId, int page, int pageSize) {
        // Example: board 0, page 1 and size 20 request topics?boardId=0&page=1&pageSize=20.
        JSONObject json = HttpUtil.request(context, "topics?boardId=" + boardId + "&page=" + page
                + "&pageSize=" + pageSize, null);
        if (json == null) {
            return null;
        }
        // "" when img_url is absent.
        String baseUrl = json.optString("img_url");
        List<TopicModel> topicList = new ArrayList<TopicModel>();
        JSONArray annos = json.optJSONArray("anno_list");
        // Announcements are added whenever the reply contains them, on any page.
        for (int i = 0; annos != null && i < annos.length(); i++) {
            // Each entry must be an object, or optJSONObject gives null and the next line throws;
            // the topic loop below has the same rule.
            JSONObject obj = annos.optJSONObject(i);
            AnnoModel anno = new AnnoModel();
            anno.setTitle(obj.optString("title"));
            anno.setAuthor(obj.optString("author"));
            anno.setAnnoStartDate(obj.optLong("start_date", -1));
            topicList.add(anno);
        }
        JSONArray topics = json.optJSONArray("list");
        for (int i = 0; topics != null && i < topics.length(); i++) {
            JSONObject obj = topics.optJSONObject(i);
            TopicModel topic = new TopicModel();
            topic.setTitle(obj.optString("title"));
            topic.setUserNickName(obj.optString("user_nick_name"));
            // The date, hits and distance fall back to -1 while the other numbers fall back to 0,
            // so -1 marks those three as absent.
            topic.setLastReplyDate(obj.optLong("last_reply_date", -1));
            topic.setHitCount(obj.optInt("hits", -1));
            topic.setReplieCount(obj.optInt("replies"));
            topic.setTop(obj.optInt("top"));
            topic.setEssence(obj.optInt("essence"));
            topic.setHot(obj.optInt("hot"));
            topic.setType(obj.optInt("type"));
            topic.setLocation(obj.optString("location"));
            topic.setDistance(obj.optInt("distance", -1));
            topic.setPicPath(obj.optString("pic_path"));
            topic.setBaseUrl(baseUrl);
            topicList.add(topic);
        }
        return topicList;
    }
}
