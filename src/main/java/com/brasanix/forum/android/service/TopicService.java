/*
 * Source of topic pages for the list; the caller treats a null result as a failed load and shows
 * nothing.
 */
package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.TopicModel;

import java.util.List;

public interface TopicService {

    /**
     * One page of a board's topics (board 0: all boards), the board's announcements first on page
     * 1. Returns null when the server cannot be reached.
     */
    List<TopicModel> getTopicList(long boardId, int page, int pageSize);
}
