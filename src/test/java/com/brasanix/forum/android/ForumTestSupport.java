/*
 * Offers static helpers for each Robolectric run: one starts ForumStubServer on the server URL's
 * port with JSON data and stubs/server/pics for pictures, one clears singletons by reflection, and
 * one polls a condition while advancing the main looper.
 */
package com.brasanix.forum.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.brasanix.forum.android.db.HeartDBUtil;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.os.service.helper.MessageControllerHelper;
import com.brasanix.forum.stub.ForumStubServer;

import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/** What the tests and the start share: the stub server, fresh singletons, waiting. */
public class ForumTestSupport {

    /** Starts the stub server with this data on the port of the app's server URL. */
    public static ForumStubServer startServer(Context context, String data) throws Exception {
        // The port comes from the app's own server URL so that its requests reach the stub;
        // Uri.getPort gives -1 when the URL names none.
        int port = Uri.parse(context.getString(R.string.mc_forum_server_url)).getPort();
        return new ForumStubServer(port, new JSONObject(data), new File("stubs/server/pics"));
    }

    /** Drops the singletons that keep an earlier test's context or listener. */
    public static void resetSingletons() throws Exception {
        for (Class<?> cls : new Class<?>[] {HeartDBUtil.class, SharedPreferencesDB.class}) {
            for (Field field : cls.getDeclaredFields()) {
                // A static field whose type is the class itself is nulled, dropping the instance
                // an earlier test left there.
                if (field.getType() == cls) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // The chat listener is cleared too, so one that a test set does not answer in another.
        MessageControllerHelper.getInstance().setMessageControllerChatListener(null);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling the paused main looper runs due callbacks, while the sleep gives background
            // threads real time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // A last idle runs whatever the final check left queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
