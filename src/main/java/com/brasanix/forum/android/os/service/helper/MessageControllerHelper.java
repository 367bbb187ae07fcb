/*
 * Process-wide singleton that posts count notifications and holds the listener of the chat screen
 * that is open now. Each updateMsgNum call makes sure the channel exists, picks a text by type and
 * posts under a tag and an id, so a newer count replaces the older one. The listener is a plain
 * field on a static instance, so it stays referenced until the screen sets it back to null.
 */
package com.brasanix.forum.android.os.service.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.brasanix.base.activity.utils.MCStringBundleUtil;
import com.brasanix.forum.android.R;

/**
 * Shows the heartbeat's counts in the status bar, and knows which chat, if any, is open.
 */
public class MessageControllerHelper {

    public static final int TYPE_AT_ME = 1;
    public static final int TYPE_REPLY = 2;
    private static final String CHANNEL_ID = "mc_forum_msg";

    private static MessageControllerHelper messageControllerHelper;

    private MessageControllerChatListener messageControllerChatListener;

    /** Set by the open chat screen, so that new messages from its user go to it. */
    public interface MessageControllerChatListener {
        void showChatRoomData(long fromUid);

        long getCurrentChatUserId();
    }

    public static synchronized MessageControllerHelper getInstance() {
        if (messageControllerHelper == null) {
            messageControllerHelper = new MessageControllerHelper();
        }
        return messageControllerHelper;
    }

    public MessageControllerChatListener getMessageControllerChatListener() {
        return messageControllerChatListener;
    }

    public void setMessageControllerChatListener(MessageControllerChatListener listener) {
        this.messageControllerChatListener = listener;
    }

    /**
     * Posts, or replaces, the notification of one count: at-me or reply counts of user id, or the
     * private messages from sender id. The tag is the id and the notification id the type.
     */
    public void updateMsgNum(Context context, int type, int count, long id) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Needs API 26; creating a channel whose id already exists only updates its name, so one
        // channel serves every call.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.mc_forum_msg_channel),
                NotificationManager.IMPORTANCE_DEFAULT));
        // Example: type 2 picks mc_forum_reply_notice; 3, or any value other than 1 and 2, falls
        // through to mc_forum_msg_notice.
        int textId = type == TYPE_AT_ME ? R.string.mc_forum_at_me_notice
                : type == TYPE_REPLY ? R.string.mc_forum_reply_notice : R.string.mc_forum_msg_notice;
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(MCStringBundleUtil.resolveString(textId, count + "", context))
                .setAutoCancel(true)
                .build();
        // A notification with the same tag and id replaces the earlier one. Example: two at-me
        // counts for user 5 both use tag "5" and id 1, so the newer replaces the older; a message
        // count from sender 5 uses a different id and shows separately.
        manager.notify(String.valueOf(id), type, notification);
    }
}
