/*
 * Runs HeartMsgOSService against a stub server and checks what its beats leave behind: broadcasts,
 * notifications, counts and times in the preferences, and stored private messages. setUp logs in
 * user 1 on fresh singletons; each test then calls start, which builds the server data for user 1
 * around the shared messages and starts the service, and tearDown destroys both, so every test
 * must call start. Reads of the message store come only after stopBeats.
 */
package com.brasanix.forum.android.os.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.db.HeartDBUtil;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.os.service.helper.MessageControllerHelper;
import com.brasanix.forum.stub.ForumStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

@RunWith(RobolectricTestRunner.class)
public class HeartMsgOSServiceTest {

    /**
     * Two messages from user 7 to user 1 and one from user 8 to user 2, which must not be stored
     * for user 1.
     */
    private static final String MESSAGES = "'messages': ["
            + "{'msg_id': 1, 'from_uid': 7, 'to_uid': 1, 'time': 100, 'content': 'hi'},"
            + "{'msg_id': 2, 'from_uid': 7, 'to_uid': 1, 'time': 200, 'content': 'there'},"
            + "{'msg_id': 3, 'from_uid': 8, 'to_uid': 2, 'time': 300, 'content': 'not for 1'}]";

    private final Application app = RuntimeEnvironment.getApplication();
    private ForumStubServer server;
    private ServiceController<HeartMsgOSService> service;

    @Before
    public void setUp() throws Exception {
        ForumTestSupport.resetSingletons();
        SharedPreferencesDB.getInstance(app).setLoginUser(1, 0);
    }

    @After
    public void tearDown() {
        service.destroy();
        server.stop();
    }

    /** Starts the server with this user 1 and the messages, and the service as the system would. */
    private void start(String user1) throws Exception {
        server = ForumTestSupport.startServer(app,
                "{'heart_time': 50, 'users': {'1': " + user1 + "}, " + MESSAGES + "}");
        // The flag must be on for the service to beat; stopBeats turns it off.
        HeartMsgOSService.setOpenMonitorServer(true);
        service = Robolectric.buildService(HeartMsgOSService.class, new Intent()
                .putExtra(HeartMsgOSService.APP_ICON_GET_INTENT, 42)).create().startCommand(0, 1);
    }

    /** Ends the beats before the test reads the store, which allows one thread at a time. */
    private void stopBeats() throws InterruptedException {
        HeartMsgOSService.setOpenMonitorServer(false);
        // The pause lets a beat already under way finish before the store is read.
        Thread.sleep(300);
    }

    private long requests(String path) {
        // Counts the stub server's requests for exactly this path.
        return server.requests.stream().filter(path::equals).count();
    }

    /** The service's broadcasts, each as "extra=value" for its non-zero counts. */
    private List<String> broadcasts() {
        List<String> found = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents().toArray(new Intent[0])) {
            // Every broadcast must use the package-scoped action and carry the icon extra 42 given
            // at start.
            assertEquals(app.getPackageName() + HeartMsgOSService.SERVER_NOTIFICATION_MSG, intent.getAction());
            assertEquals(42, intent.getIntExtra(HeartMsgOSService.APP_ICON_GET_INTENT, 0));
            for (String key : new String[] {"at_notice_num", "reply_notice_num", "msg_notice_num", "push_notice_num"}) {
                int value = intent.getIntExtra(key, 0);
                // Zero counts are left out, so a broadcast for one kind shows as one entry.
                if (value != 0) {
                    found.add(key + "=" + value);
                }
            }
        }
        return found;
    }

    private String notificationText(String tag, int type) {
        // "android.text" is the key of Notification.EXTRA_TEXT.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(tag, type)
                .extras.getString("android.text");
    }

    @Test
    public void heartbeatStoresCountsAndMessagesOnce() throws Exception {
        start("{'at_me': {'time': 1000, 'count': 3}, 'reply': {'time': 2000, 'count': 5}}");
        ForumTestSupport.waitFor(() -> broadcasts().size() == 3);
        // Three broadcasts, one per kind, and msg_notice_num is 1 although user 7 sent two
        // messages.
        assertEquals("[at_notice_num=3, reply_notice_num=5, msg_notice_num=1]", broadcasts().toString());
        SharedPreferencesDB prefs = SharedPreferencesDB.getInstance(app);
        assertEquals(3, prefs.getAtMeCount(1));
        assertEquals(2000, prefs.getReplyTime(1));
        assertEquals("3 new mentions", notificationText("1", 1));
        assertEquals("5 new replies", notificationText("1", 2));
        // Mentions and replies are posted under tag 1 with ids 1 and 2, messages under the
        // sender's tag 7 with id 3.
        assertEquals("2 new private messages", notificationText("7", 3));

        // Later beats find nothing newer: no second request for messages, no broadcast.
        ForumTestSupport.waitFor(() -> requests("/heart") >= 4);
        assertEquals(1, requests("/messages"));
        assertEquals(3, broadcasts().size());
        stopBeats();
        HeartDBUtil db = HeartDBUtil.getInstance(app);
        // Both of 7's messages stay unread, the second stored as received with sender 2, and user
        // 8's message to user 2 leaves no conversation for user 1.
        assertEquals(2, db.getMsgListCount(7, 1));
        List<HeartMsgModel> stored = db.getMessageList(7, 1, 0, 10, 0);
        assertEquals("there", stored.get(1).getContent());
        assertEquals(2, stored.get(1).getSender());
        assertEquals(0, db.getMsgListTime(8, 1));
    }

    @Test
    public void openChatGetsTheMessagesWithoutBroadcast() throws Exception {
        final AtomicLong shown = new AtomicLong();
        MessageControllerHelper.getInstance().setMessageControllerChatListener(
                new MessageControllerHelper.MessageControllerChatListener() {
                    @Override
                    public void showChatRoomData(long fromUid) {
                        shown.set(fromUid);
                    }

                    @Override
                    public long getCurrentChatUserId() {
                        return 7;
                    }
                });
        start("{}");
        ForumTestSupport.waitFor(() -> requests("/heart") >= 2);
        // With the chat of user 7 open, the listener is told to show it and no notice is
        // broadcast.
        assertEquals(7, shown.get());
        assertEquals("[]", broadcasts().toString());
        stopBeats();
        // The conversation time is still stored: 200, the newer of 7's two messages.
        assertEquals(200, HeartDBUtil.getInstance(app).getMsgListTime(7, 1));
    }

    @Test
    public void beatWithErrorCodeStoresNothing() throws Exception {
        start("{'err_code': 'banned', 'at_me': {'time': 1000, 'count': 3}}");
        ForumTestSupport.waitFor(() -> requests("/heart") >= 2);
        // An err_code makes the beat drop its at_me count and skip the message fetch.
        assertEquals("[]", broadcasts().toString());
        assertEquals(0, SharedPreferencesDB.getInstance(app).getAtMeTime(1));
        assertEquals(0, requests("/messages"));
        assertEquals(0, HeartDBUtil.getInstance(app).getTotalCount(1));
    }

    @Test
    public void endedHeartbeatStartsAgain() throws Exception {
        start("{}");
        ForumTestSupport.waitFor(() -> requests("/heart") >= 2);
        stopBeats();
        // Counted after stopBeats, so only a restarted beat can raise the number.
        long before = requests("/heart");
        HeartMsgOSService.setOpenMonitorServer(true);
        // A second start command with the flag back on must begin beating again.
        service.startCommand(0, 2);
        ForumTestSupport.waitFor(() -> requests("/heart") > before);
    }

    @Test
    public void storedPushListIsBroadcast() throws Exception {
        // One stored push entry should give push_notice_num=1.
        SharedPreferencesDB.getInstance(app).setPushMsgListJson("[{'id': 1}]");
        start("{}");
        ForumTestSupport.waitFor(() -> broadcasts().contains("push_notice_num=1"));
        // The pause lets more beats run, and the entry must still have been broadcast only once.
        Thread.sleep(300);
        assertEquals("one flag a push interval", 1, broadcasts().stream().filter("push_notice_num=1"::equals).count());
    }
}
