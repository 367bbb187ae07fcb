/*
 * Launcher screen: on create it reads the board from the intent and starts the heartbeat service.
 * It then loads page 1 of topics on a worker thread and hands them to TopicList1FragmentAdapter on
 * the UI thread. The adapter gets the handler, the page size and three ad ids read from integer
 * resources.
 */
package com.brasanix.base.topic.list.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.brasanix.base.topic.list.activity.fragment.adapter.TopicList1FragmentAdapter;
import com.brasanix.forum.android.R;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.os.service.HeartMsgOSService;
import com.brasanix.forum.android.service.impl.TopicServiceImpl;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;

import java.util.List;

/**
 * The launcher: the first page of a board's topics, announcements first. The board comes from the
 * optional extras BOARD_ID (0: all boards) and BOARD_NAME. It also starts the heartbeat service.
 */
public class TopicListActivity extends Activity {

    public static final String BOARD_ID = "boardId";
    public static final String BOARD_NAME = "boardName";
    private static final int PAGE_SIZE = 20;

    /** Receives the tapped topic as a message's obj. */
    final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mc_forum_topic_list_activity);
        ListView listView = findViewById(R.id.mc_forum_topic_list);
        // A missing extra gives 0, the id that the service takes as all boards.
        long boardId = getIntent().getLongExtra(BOARD_ID, 0);
        String boardName = getIntent().getStringExtra(BOARD_NAME);
        // Without a name the default title stays.
        if (boardName != null) {
            setTitle(boardName);
        }

        HeartMsgOSService.setOpenMonitorServer(true);
        startService(new Intent(this, HeartMsgOSService.class).putExtra(
                HeartMsgOSService.APP_ICON_GET_INTENT, R.drawable.mc_forum_app_icon));

        // The request blocks on the network, so it runs off the main thread; the lambda keeps the
        // activity referenced until the request ends.
        new Thread(() -> {
            List<TopicModel> topicList = new TopicServiceImpl(this).getTopicList(boardId, 1, PAGE_SIZE);
            // A failed request leaves the list empty and shows no message.
            if (topicList == null) {
                return;
            }
            Resources res = getResources();
            // Views may only be touched on the UI thread, so the adapter is built and set there;
            // the ad ids were already read on the worker thread.
            runOnUiThread(() -> listView.setAdapter(new TopicList1FragmentAdapter(this, topicList,
                    boardName, handler, PAGE_SIZE, new AsyncTaskLoaderImage(),
                    res.getInteger(R.integer.mc_forum_ad_top_id),
                    res.getInteger(R.integer.mc_forum_ad_middle_id),
                    res.getInteger(R.integer.mc_forum_ad_bottom_id), new ModuleModel())));
        }).start();
    }
}
