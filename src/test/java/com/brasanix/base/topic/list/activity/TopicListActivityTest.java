/*
 * Checks how the board's topic list renders its rows, both by launching TopicListActivity against
 * a stub server fed JSON and by calling TopicList1FragmentAdapter directly with recycled rows. The
 * helpers read a row's texts, visibilities, coloured ranges and thumbnail width, and
 * ForumTestSupport.waitFor lets server replies and picture loads arrive before the asserts. Every
 * test calls launch, which starts the server that tearDown stops.
 */
package com.brasanix.base.topic.list.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanix.ad.android.ui.widget.AdView;
import com.brasanix.base.topic.list.activity.fragment.adapter.TopicList1FragmentAdapter;
import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.R;
import com.brasanix.forum.android.application.ForumApplication;
import com.brasanix.forum.android.model.AnnoModel;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.stub.ForumStubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The tall screen lets every row of the list be laid out as a child view, which getChildAt relies
 * on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class TopicListActivityTest {

    /**
     * org.json accepts single-quoted strings. The data holds one announcement and four topics:
     * Trip sets every flag, a place and a picture, Plain sets none, Far is 2600 away, and
     * Elsewhere sits on board 2, so it must not be listed.
     */
    private static final String TOPICS = "{'users': {}, 'announcements': ["
            + "{'board_id': 1, 'title': 'Rules', 'author': 'admin', 'start_date': 0}], 'topics': ["
            + "{'board_id': 1, 'title': 'Trip', 'user_nick_name': 'ann', 'last_reply_date': 0,"
            + " 'replies': 12, 'hits': 345, 'top': 1, 'essence': 1, 'hot': 1, 'type': 1,"
            + " 'location': 'Lake', 'distance': 850, 'pic_path': 'lake.png'},"
            + "{'board_id': 1, 'title': 'Plain', 'user_nick_name': 'bob', 'replies': 0, 'hits': 1},"
            + "{'board_id': 1, 'title': 'Far', 'location': 'Hill', 'distance': 2600},"
            + "{'board_id': 2, 'title': 'Elsewhere'}]}";

    private ForumStubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** Launches the list of board 1 as the launcher would, with the server up. */
    private TopicListActivity launch(String data) throws Exception {
        server = ForumTestSupport.startServer(RuntimeEnvironment.getApplication(), data);
        return Robolectric.buildActivity(TopicListActivity.class,
                new Intent().putExtra(TopicListActivity.BOARD_ID, 1L)).setup().get();
    }

    private static ListView listOf(Activity activity) throws Exception {
        final ListView listView = activity.findViewById(R.id.mc_forum_topic_list);
        // Rows appear only after the topics come back from the stub server, so this waits for the
        // first one.
        ForumTestSupport.waitFor(() -> listView.getChildCount() > 0);
        return listView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    /** The coloured characters of a text, as "start-end". */
    private static String span(View row, int id, int colorId) {
        Spanned text = (Spanned) ((TextView) row.findViewById(id)).getText();
        // Takes the first foreground span; a text with none fails here with an index error.
        ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(row.getContext().getColor(colorId), span.getForegroundColor());
        return text.getSpanStart(span) + "-" + text.getSpanEnd(span);
    }

    /** The width of the thumbnail's picture: 48 for the placeholder, 64 and 32 for the two pictures. */
    private static int pictureWidth(View row) {
        ImageView image = row.findViewById(R.id.mc_forum_thumbnail_img);
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void boardTopicsShowAnnouncementsFirst() throws Exception {
        ListView list = listOf(launch(TOPICS));
        // Four rows: the announcement plus the three board 1 topics, with Elsewhere on board 2
        // left out.
        assertEquals(4, list.getAdapter().getCount());

        View anno = list.getChildAt(0);
        assertEquals("[Notice] Rules", text(anno, R.id.mc_forum_topic_title_text));
        assertEquals("admin", text(anno, R.id.mc_forum_nickname_text));
        // Announcements show no reply and hit counts.
        assertEquals("", text(anno, R.id.mc_forum_reply_hit_text));

        final View trip = list.getChildAt(1);
        assertEquals("[Best] [Hot] [Poll] Trip", text(trip, R.id.mc_forum_topic_title_text));
        // 0-20 covers "[Best] [Hot] [Poll] ", that is 6+1+5+1+6+1 characters: the three tags, each
        // with its trailing space.
        assertEquals("0-20", span(trip, R.id.mc_forum_topic_title_text, R.color.mc_forum_text_hight_color));
        assertEquals("ann", text(trip, R.id.mc_forum_nickname_text));
        // The expected date is formatted the same way from time 0, so the check holds in any
        // default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(0)),
                text(trip, R.id.mc_forum_last_update_time_text));
        assertEquals("12/345", text(trip, R.id.mc_forum_reply_hit_text));
        // 0-2 is the reply count 12, the first coloured span of that text.
        assertEquals("0-2", span(trip, R.id.mc_forum_reply_hit_text, R.color.mc_forum_text_hight_color));
        assertEquals(View.VISIBLE, visibility(trip, R.id.mc_forum_top_icon_img));
        assertEquals("Lake 850 m", text(trip, R.id.mc_forum_location_text));
        // 4-10 is " 850 m", the space and distance after the place name, in
        // mc_forum_text_unapparent_color.
        assertEquals("4-10", span(trip, R.id.mc_forum_location_text, R.color.mc_forum_text_unapparent_color));
        // The placeholder is replaced once lake.png arrives from the stub server's pics folder.
        ForumTestSupport.waitFor(() -> pictureWidth(trip) == 64);

        View plain = list.getChildAt(2);
        assertEquals("Plain", text(plain, R.id.mc_forum_topic_title_text));
        assertEquals(View.GONE, visibility(plain, R.id.mc_forum_top_icon_img));
        assertEquals(View.GONE, visibility(plain, R.id.mc_forum_location_box));
        assertEquals(View.GONE, visibility(plain, R.id.mc_forum_thumbnail_img));
        // 2600 is shown in whole kilometres, as 2 km, while 850 stays in metres.
        assertEquals("Hill 2 km", text(list.getChildAt(3), R.id.mc_forum_location_text));
    }

    @Test
    public void tapSendsTheTopicToTheHandler() throws Exception {
        TopicListActivity activity = launch(TOPICS);
        ListView list = listOf(activity);
        list.getChildAt(1).performClick();
        // Row 1 is Trip, after the announcement; the handler must hold a message with what 0 whose
        // object is that same adapter item.
        assertTrue(activity.handler.hasMessages(0, list.getAdapter().getItem(1)));
    }

    /**
     * Topics built by hand: top flag set, empty place name, distance -1, and pictures looked up
     * under the stub server's pics/ path.
     */
    private static TopicModel topic(String title, String picPath) {
        TopicModel topic = new TopicModel();
        topic.setTitle(title);
        topic.setTop(1);
        topic.setLocation("");
        topic.setDistance(-1);
        topic.setPicPath(picPath);
        topic.setBaseUrl(RuntimeEnvironment.getApplication().getString(R.string.mc_forum_server_url) + "pics/");
        return topic;
    }

    /**
     * Builds the adapter directly, outside the activity's own loading; the 20 and the numbers 101,
     * 102 and 103 are what the ad test traces.
     */
    private static TopicList1FragmentAdapter adapter(Activity activity, List<TopicModel> topics) {
        return new TopicList1FragmentAdapter(activity, topics, "board", new Handler(Looper.getMainLooper()),
                20, new AsyncTaskLoaderImage(), 101, 102, 103, new ModuleModel());
    }

    private static String ad(View row, int id) {
        AdView ad = row.findViewById(id);
        // More than one child would mean a reused row gained a second ad instead of replacing the
        // first.
        assertTrue(ad.getChildCount() <= 1);
        // A hidden slot counts as empty, and a shown one as its text followed by @.
        return ad.getVisibility() != View.VISIBLE ? "" : ((TextView) ad.getChildAt(0)).getText() + "@";
    }

    @Test
    public void adRowsOverMoreThanAPageInARecycledRow() throws Exception {
        List<TopicModel> topics = new ArrayList<TopicModel>();
        for (int i = 0; i < 45; i++) {
            topics.add(topic("t" + i, null));
        }
        TopicList1FragmentAdapter adapter = adapter(launch("{}"), topics);
        StringBuilder shown = new StringBuilder();
        View row = null;
        for (int i = 0; i < topics.size(); i++) {
            // One row is passed back in for every position, so each call must also clear an ad
            // that an earlier position showed.
            row = adapter.getView(i, row, null);
            String slots = ad(row, R.id.mc_ad_top_box) + ad(row, R.id.mc_ad_box);
            shown.append(slots.isEmpty() ? "" : slots + i + " ");
        }
        // In these 45 rows, 101 shows only at row 0, while 102 and 103 come at rows 9 and 19 and
        // again 20 rows later, at 29 and 39.
        assertEquals("Ad 101@0 Ad 102@9 Ad 103@19 Ad 102@29 Ad 103@39 ", shown.toString());
    }

    @Test
    public void topIconOnlyInTopicListWhileNotShowingAll() throws Exception {
        List<TopicModel> topics = new ArrayList<TopicModel>();
        topics.add(topic("top", null));
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain Activity host hides the top icon even for a topic whose top flag is set.
        assertEquals(View.GONE, visibility(adapter(other, topics).getView(0, null, null), R.id.mc_forum_top_icon_img));
        TopicListActivity activity = launch("{}");
        ((ForumApplication) activity.getApplication()).getForumCacheData().setAll(true);
        // With the forum cache set to show all, the topic list hides it as well.
        assertEquals(View.GONE, visibility(adapter(activity, topics).getView(0, null, null), R.id.mc_forum_top_icon_img));
    }

    @Test
    public void recycledAnnouncementHidesTopicLines() throws Exception {
        List<TopicModel> topics = new ArrayList<TopicModel>();
        topics.add(topic("near", null));
        topics.get(0).setLocation(null);
        topics.get(0).setDistance(850);
        topics.add(new AnnoModel());
        TopicList1FragmentAdapter adapter = adapter(launch("{}"), topics);
        View row = adapter.getView(0, null, null);
        // A null place name adds nothing before the distance, which leaves " 850 m".
        assertEquals(" 850 m", text(row, R.id.mc_forum_location_text));
        // The same row is reused for an announcement, which must hide what the topic made visible.
        adapter.getView(1, row, null);
        assertEquals(View.GONE, visibility(row, R.id.mc_forum_top_icon_img));
        assertEquals(View.GONE, visibility(row, R.id.mc_forum_location_box));
    }

    @Test
    public void recycledRowShowsOnlyItsOwnThumbnail() throws Exception {
        List<TopicModel> topics = new ArrayList<TopicModel>();
        topics.add(topic("lake", "lake.png"));
        topics.add(topic("forest", "forest.png"));
        topics.add(topic("none", ""));
        TopicList1FragmentAdapter adapter = adapter(launch("{}"), topics);
        final View row = adapter.getView(0, null, null);
        ForumTestSupport.waitFor(() -> pictureWidth(row) == 64);
        // getView reuses the passed row, and the thumbnail drops back to the 48-wide placeholder
        // at once rather than keeping the lake picture until forest.png arrives.
        assertTrue(row == adapter.getView(1, row, null));
        assertEquals(48, pictureWidth(row));
        ForumTestSupport.waitFor(() -> pictureWidth(row) == 32);

        // An empty picture path resets the placeholder and hides the thumbnail.
        adapter.getView(2, row, null);
        assertEquals(48, pictureWidth(row));
        assertEquals(View.GONE, visibility(row, R.id.mc_forum_thumbnail_img));
    }
}
