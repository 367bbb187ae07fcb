/*
 * Base adapter that holds one page of topics for a ListView and gives subclasses what their rows
 * share: resources, application state, ad ids, thumbnail loading and the click that forwards a
 * topic. While a subclass binds a row it uses updateThumbnailImage for the picture and
 * updateViewActions for the tap. The list is kept as passed in, not copied, so a caller's later
 * changes to it appear after notifyDataSetChanged.
 */
package com.brasanix.base.topic.list.activity.fragment.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brasanix.forum.android.application.ForumApplication;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.MCResource;

import java.util.List;

/**
 * What every topic list adapter shares: the list, the resources, the ad ids, thumbnail loading
 * and the row tap, which hands the topic to the Handler that the adapter was given.
 */
public abstract class BaseTopicListFragmentAdapter extends BaseAdapter {

    protected final String TEXT_BLANK = " ";

    protected final Activity activity;
    protected final MCResource resource;
    protected final ForumApplication application;
    protected final LayoutInflater inflater;
    protected final int pageSize;
    protected final int AD_TOP_POSITION;
    protected final int AD_MIDDLE_POSITION;
    protected final int AD_BOTTOM_POSITION;
    /**
     * getCount and getItem read this list directly, so it must not be null.
     */
    private final List<TopicModel> topicList;
    private final Handler mHandler;
    private final AsyncTaskLoaderImage asyncTaskLoaderImage;

    /**
     * The activity's Application must be a ForumApplication, or the cast below throws
     * ClassCastException.
     */
    public BaseTopicListFragmentAdapter(Activity activity, List<TopicModel> topicList,
            String boardName, Handler mHandler, int pageSize,
            AsyncTaskLoaderImage asyncTaskLoaderImage, int adTopPosition,
            int adMiddlePosition, int adBottomPosition, ModuleModel moduleModel) {
        this.activity = activity;
        this.resource = new MCResource(activity);
        this.application = (ForumApplication) activity.getApplication();
        this.inflater = LayoutInflater.from(activity);
        this.topicList = topicList;
        this.mHandler = mHandler;
        this.pageSize = pageSize;
        this.asyncTaskLoaderImage = asyncTaskLoaderImage;
        this.AD_TOP_POSITION = adTopPosition;
        this.AD_MIDDLE_POSITION = adMiddlePosition;
        this.AD_BOTTOM_POSITION = adBottomPosition;
    }

    public List<TopicModel> getTopicList() {
        return topicList;
    }

    @Override
    public int getCount() {
        return topicList.size();
    }

    @Override
    public Object getItem(int position) {
        return topicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever the list changes.
        return position;
    }

    /** Subclasses call this first and build the row themselves. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns the recycled view as given, or null when the ListView has none to recycle.
        return convertView;
    }

    /**
     * Package-private, so only subclasses in this package can implement it.
     */
    abstract View getTopicConvertView(View convertView);

    /**
     * Loads the picture off the main thread and sets it on the main thread, unless the view has
     * been given another picture meanwhile.
     */
    protected void updateThumbnailImage(String url, ImageView imageView) {
        // The tag holds the last url requested for this view. Example: a recycled view asks for a
        // and then for b; when a's bitmap arrives the tag is b, so that bitmap is dropped.
        imageView.setTag(url);
        asyncTaskLoaderImage.loadAsync(url, (bitmap, loadedUrl) -> activity.runOnUiThread(() -> {
            if (bitmap != null && loadedUrl.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }));
    }

    protected void updateViewActions(View convertView, TopicModel topicModel) {
        // Each bind captures its own topic, so a tap sends the topic the row shows now, as a
        // message with what 0 and obj the topic.
        convertView.setOnClickListener(v -> mHandler.sendMessage(Message.obtain(mHandler, 0, topicModel)));
    }
}
