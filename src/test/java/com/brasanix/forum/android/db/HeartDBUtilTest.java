/*
 * Exercises the private-message store for user 1: conversations are registered as a heartbeat
 * would, then received and sent messages are saved and read back as unread counts, latest times
 * and pages. contents joins each message's content with its sender value, which is 2 for received
 * and 1 for sent messages here, so a2B2c2 means three received messages.
 */
package com.brasanix.forum.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.model.HeartInfoModel;
import com.brasanix.forum.android.model.HeartModel;
import com.brasanix.forum.android.model.HeartMsgModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeartDBUtilTest {

    private HeartDBUtil db;

    @Before
    public void setUp() throws Exception {
        // Fresh singletons make getInstance bind to this test's application rather than to an
        // instance that a previous test kept.
        ForumTestSupport.resetSingletons();
        db = HeartDBUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    private static HeartMsgModel msg(long msgId, long time, String content) {
        HeartMsgModel msg = new HeartMsgModel();
        msg.setMsgId(msgId);
        msg.setTime(time);
        msg.setContent(content);
        return msg;
    }

    /** The summary rows and conversation tables of senders to user 1, as a heartbeat makes them. */
    private void conversations(long... fromUids) {
        HeartModel heart = new HeartModel();
        List<HeartInfoModel> infos = new ArrayList<HeartInfoModel>();
        for (long fromUid : fromUids) {
            HeartInfoModel info = new HeartInfoModel();
            info.setFromUid(fromUid);
            infos.add(info);
            // createTable must succeed for every sender, on a repeated call as well.
            assertTrue(db.createTable(fromUid, 1));
        }
        heart.setPmInfos(infos);
        db.saveMsgList(heart, 1);
    }

    private static String contents(List<HeartMsgModel> list) {
        StringBuilder text = new StringBuilder();
        for (HeartMsgModel msg : list) {
            text.append(msg.getContent()).append(msg.getSender());
        }
        return text.toString();
    }

    @Test
    public void receivedMessagesCountAsUnread() {
        conversations(7, 8);
        assertTrue(db.saveMessageInfo(1, 7, Arrays.asList(msg(1, 100, "a"), msg(2, 200, "b"))));
        assertTrue(db.saveMessageInfo(1, 8, Arrays.asList(msg(1, 150, "x"))));
        // Two received messages make 2 unread, and the conversation time is the newest of them,
        // 200.
        assertEquals(2, db.getMsgListCount(7, 1));
        assertEquals(200, db.getMsgListTime(7, 1));

        // A second heartbeat keeps the rows, a second createTable is harmless, and an existing
        // msgId is updated while the whole list still counts as unread.
        conversations(7, 8);
        assertTrue(db.saveMessageInfo(1, 7, Arrays.asList(msg(2, 200, "B"), msg(3, 300, "c"))));
        // 2 unread plus 2 saved gives 4, even though msgId 2 only replaced b with B.
        assertEquals(4, db.getMsgListCount(7, 1));
        assertEquals(300, db.getMsgListTime(7, 1));
        assertEquals("a2B2c2", contents(db.getMessageList(7, 1, 0, 10, 0)));
        assertEquals(1, db.getTotalCount(1));

        // An empty list is refused, and a user without conversations totals 0.
        assertFalse(db.saveMessageInfo(1, 7, new ArrayList<HeartMsgModel>()));
        assertEquals(0, db.getTotalCount(2));
    }

    @Test
    public void sentMessageIsStoredOnceInAnExistingConversation() {
        conversations(7);
        HeartMsgModel sent = msg(5, 500, "hi");
        assertTrue(db.saveSendMessage(sent, 7, 1));
        assertEquals("hi1", contents(db.getMessageList(7, 1, 0, 10, 0)));
        // Saving the same msgId again is refused, as is a message to uid 9, which has no
        // conversation table.
        assertFalse(db.saveSendMessage(sent, 7, 1));
        assertFalse(db.saveSendMessage(msg(6, 600, "lost"), 9, 1));
    }

    @Test
    public void pagesOfAConversation() {
        conversations(7);
        db.saveMessageInfo(1, 7, Arrays.asList(msg(1, 100, "a"), msg(2, 200, "b"),
                msg(3, 300, "c"), msg(4, 400, "d")));
        db.saveSendMessage(msg(5, 500, "e"), 7, 1);

        // Before time 400, two at a time, with last argument 1: the two older ones, b and c, and
        // reading them leaves all 4 unread.
        assertEquals("older page keeps the count", "b2c2", contents(db.getMessageList(7, 1, 400, 2, 1)));
        assertEquals(4, db.getMsgListCount(7, 1));
        // Last argument 0 gives the newest two, d received and e sent, in time order, and marks
        // the conversation read.
        assertEquals("d2e1", contents(db.getMessageList(7, 1, 0, 2, 0)));
        assertEquals(0, db.getMsgListCount(7, 1));

        db.saveMessageInfo(1, 7, Arrays.asList(msg(6, 600, "f")));
        // From time 200 with last argument 2, the received messages newer than 200 come back, c, d
        // and f, without the sent e.
        assertEquals("only received, newer", "c2d2f2", contents(db.getMessageList(7, 1, 200, 2, 2)));
        assertEquals(0, db.getMsgListCount(7, 1));
    }

    @Test
    public void conversationTimeChangesOnlyOnAnExistingRow() {
        assertEquals(0, db.getMsgListTime(7, 1));
        assertTrue(db.updateTime(900, 7, 1));
        // updateTime reports success even without a conversation row, and the time stays 0.
        assertEquals(0, db.getMsgListTime(7, 1));
        conversations(7);
        assertTrue(db.updateTime(900, 7, 1));
        assertEquals(900, db.getMsgListTime(7, 1));
    }
}
