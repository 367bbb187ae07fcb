/*
 * Starts the stub server with the JSON file, logs user 1 in, opens board 1's topic list under the
 * name General and starts HeartMsgOSService, then waits until a beat has broadcast one message
 * notice. It then prints the laid-out rows, every broadcast with its extras, every posted
 * notification's title and text, and the stored messages from users 7 and 8, and finally destroys
 * the service and stops the server.
 */
package com.brasanix.forum.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanix.base.topic.list.activity.TopicListActivity;
import com.brasanix.forum.android.db.HeartDBUtil;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.os.service.HeartMsgOSService;
import com.brasanix.forum.stub.ForumStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start, not a test: runs the app as the phone would against the stub server with
 * stubs/server/forum-data.json and prints what it shows and does.
 * Run it with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class AppStart {

    /**
     * Each row prints these views in this order: a text view its text, any other view its resource
     * entry name, and a view that is not shown nothing.
     */
    private static final int[] ROW_VIEWS = {R.id.mc_forum_topic_title_text, R.id.mc_forum_nickname_text,
            R.id.mc_forum_last_update_time_text, R.id.mc_forum_reply_hit_text, R.id.mc_forum_location_text,
            R.id.mc_forum_top_icon_img, R.id.mc_forum_thumbnail_img, R.id.mc_ad_top_box, R.id.mc_ad_box};

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ForumStubServer server = ForumTestSupport.startServer(app,
                new String(Files.readAllBytes(Paths.get("stubs/server/forum-data.json")), "UTF-8"));
        // User 1 is logged in before anything starts, so the service's beats run for that user.
        SharedPreferencesDB.getInstance(app).setLoginUser(1, 0);

        TopicListActivity activity = Robolectric.buildActivity(TopicListActivity.class, new Intent()
                .putExtra(TopicListActivity.BOARD_ID, 1L).putExtra(TopicListActivity.BOARD_NAME, "General"))
                .setup().get();
        // The service is built from the next start request the app recorded, the way the system
        // would start it.
        HeartMsgOSService service = Robolectric.buildService(HeartMsgOSService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        // The store allows one thread at a time: it is read once the beat has broadcast its messages.
        ForumTestSupport.waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> intent.getIntExtra(HeartMsgOSService.MSG_NOTICE_NUM, 0) == 1));
        // The extra pause lets the beat finish writing the store after it has broadcast.
        Thread.sleep(500);
        // A condition that is already true makes waitFor just run the main looper's pending work
        // once.
        ForumTestSupport.waitFor(() -> true);
        HeartDBUtil db = HeartDBUtil.getInstance(app);

        ListView list = activity.findViewById(R.id.mc_forum_topic_list);
        // getCount counts every row, while the loop below prints only the rows laid out on the
        // tall screen.
        System.out.println("== Topic list of board 1 (" + list.getAdapter().getCount() + " rows)");
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder line = new StringBuilder("row " + i + ":");
            for (int id : ROW_VIEWS) {
                View view = list.getChildAt(i).findViewById(id);
                // isShown is false when the view or any ancestor is not visible, so hidden slots
                // print nothing.
                line.append(!view.isShown() ? "" : " | " + (view instanceof TextView
                        ? ((TextView) view).getText() : view.getResources().getResourceEntryName(id)));
            }
            System.out.println(line);
        }
        System.out.println("== Broadcasts");
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            System.out.println(intent.getAction() + " " + intent.getExtras());
        }
        System.out.println("== Notifications");
        for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class))
                .getAllNotifications()) {
            System.out.println(notification.extras.getString(Notification.EXTRA_TITLE) + ": "
                    + notification.extras.getString(Notification.EXTRA_TEXT));
        }
        System.out.println("== Stored private messages of user 1");
        // Unread is printed before the page because reading the latest page sets it to 0; in the
        // page, sender 2 marks received and 1 marks sent messages.
        for (long fromUid : new long[] {7, 8}) {
            System.out.println("from " + fromUid + ", unread " + db.getMsgListCount(fromUid, 1));
            for (HeartMsgModel msg : db.getMessageList(fromUid, 1, 0, 20, 0)) {
                System.out.println("  " + msg.getTime() + " sender " + msg.getSender() + ": " + msg.getContent());
            }
        }

        service.onDestroy();
        server.stop();
    }
}
