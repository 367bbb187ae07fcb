/*
 * Renders each row of a forum topic list, reusing a recycled row view and the holder stored in its
 * tag. getView first calls the base getView, then gets a usable row from getTopicConvertView,
 * shows or hides the ad slots, and fills the author, time, counts, marks, location and thumbnail.
 * Announcement rows (AnnoModel) take a shorter path with no counts, top icon or location. Marks
 * for announcement, essence, hot and poll are joined into a prefix that is placed before the title
 * and highlighted. Every view is set on each call, because a recycled row still holds whatever the
 * previous topic put there.
 */
package com.brasanix.base.topic.list.activity.fragment.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.brasanix.base.activity.utils.MCColorUtil;
import com.brasanix.base.activity.utils.MCDateUtil;
import com.brasanix.base.activity.utils.MCStringBundleUtil;
import com.brasanix.base.topic.list.activity.TopicListActivity;
import com.brasanix.base.topic.list.activity.fragment.adapter.holder.TopicList1FragmentAdapterHolder;
import com.brasanix.forum.android.model.AnnoModel;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.StringUtil;

import java.util.List;

public class TopicList1FragmentAdapter extends BaseTopicListFragmentAdapter {

    /**
     * Passes every argument unchanged to the base adapter, which supplies the pageSize, ad ids,
     * resource, inflater and application used below.
     */
    public TopicList1FragmentAdapter(Activity activity, List<TopicModel> topicList,
            String boardName, Handler mHandler, int pageSize,
            AsyncTaskLoaderImage asyncTaskLoaderImage, int adTopPosition,
            int adMiddlePosition, int adBottomPosition,
            ModuleModel moduleModel) {
        super(activity, topicList, boardName, mHandler, pageSize,
                asyncTaskLoaderImage, adTopPosition, adMiddlePosition, adBottomPosition, moduleModel);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base result is discarded; the row view actually returned comes from
        // getTopicConvertView on the next lines.
        super.getView(position, convertView, parent);
        final TopicModel topicModel = getTopicList().get(position);
        // The view passed in is replaced by a freshly inflated one when it is null or has no
        // holder tag, so the cast on the next line always finds a holder.
        convertView = getTopicConvertView(convertView);
        TopicList1FragmentAdapterHolder holder = (TopicList1FragmentAdapterHolder) convertView
                .getTag();

        // Ads are placed only when both the top and bottom ad ids are non-zero. pageSize must be
        // at least 2, or halfPage is 0 and the modulo throws. With pageSize 20, halfPage is 10: the
        // top ad goes on row 0, bottom ads on rows 19, 39, ... and middle ads on rows 9, 29, ...
        if(AD_TOP_POSITION != 0 && AD_BOTTOM_POSITION != 0){
           int halfPage = pageSize / 2;
           if(position == 0 || position % halfPage == halfPage-1) {
               // Both ad views are freed before one is chosen, so a recycled row does not keep an
               // ad loaded for an earlier position.
               holder.getAdTopView().free();
               holder.getAdView().free();
               if (position == 0) {
                   holder.getAdTopView().setVisibility(View.VISIBLE);
                   holder.getAdView().setVisibility(View.GONE);
                   holder.getAdTopView().showAd( "tag", AD_TOP_POSITION, position);
               } else if(position % pageSize == pageSize-1) {
                   holder.getAdTopView().setVisibility(View.GONE);
                   holder.getAdView().setVisibility(View.VISIBLE);
                   holder.getAdView().showAd("tag", AD_BOTTOM_POSITION, position);
               } else if(AD_MIDDLE_POSITION != 0 && position % halfPage == halfPage-1) {
                   holder.getAdTopView().setVisibility(View.GONE);
                   holder.getAdView().setVisibility(View.VISIBLE);
                   holder.getAdView().showAd("tag", AD_MIDDLE_POSITION, position);
               } else {
                   // Reached on a middle slot when AD_MIDDLE_POSITION is 0, so that row shows no
                   // ad at all.
                   holder.getAdTopView().setVisibility(View.GONE);
                   holder.getAdView().setVisibility(View.GONE);
               }
           } else {
               // Rows outside the ad slots free only adView; adTopView is just hidden.
               holder.getAdView().free();
               holder.getAdView().setVisibility(View.GONE);
               holder.getAdTopView().setVisibility(View.GONE);
           }
        }
        // The marks are collected here, and their total length later sets the highlighted range at
        // the start of the title.
        String signStr = "";
        if (topicModel instanceof AnnoModel) {
            AnnoModel annoModel = (AnnoModel) topicModel;
            signStr = resource.getString("mc_forum_announce_mark");
            holder.getTopicPublishUserText().setText(annoModel.getAuthor());
            // A negative start date leaves the time text blank instead of being converted.
            if (annoModel.getAnnoStartDate() >= 0) {
                holder.getTopicLastUpdateTimeText().setText(
                        MCDateUtil
                                .convertTime(activity,
                                        annoModel.getAnnoStartDate(), resource));
            } else {
                holder.getTopicLastUpdateTimeText().setText("");
            }
            // Announcements clear the counts and hide the top icon and location box, so values
            // left on a recycled topic row are not shown.
            holder.getTopicReplyHitText().setText("");
            holder.getTopIconImage().setVisibility(View.GONE);
            holder.getLocationBox().setVisibility(View.GONE);
        } else {
            holder.getTopicPublishUserText().setText(
                    topicModel.getUserNickName());

            // When the cached forum data reports isAll, the top icon is suppressed even for pinned
            // topics.
            boolean isAll = application.getForumCacheData().isAll();

            if (topicModel.getLastReplyDate() >= 0) {
                holder.getTopicLastUpdateTimeText().setText(
                        MCDateUtil.convertTime(activity,
                                topicModel.getLastReplyDate(), resource));
            } else {
                holder.getTopicLastUpdateTimeText().setText("");
            }

            if (topicModel.getHitCount() >= 0) {
                // The highlight covers only the reply digits: 12 replies and 345 hits give
                // "12/345", and characters 0 to 2 take the highlight color.
                int replyEndPosition = ("" + topicModel.getReplieCount())
                        .length();
                String replyHitStr = topicModel.getReplieCount() + "/"
                        + topicModel.getHitCount();
                MCColorUtil.setTextViewPart(activity,
                        holder.getTopicReplyHitText(), replyHitStr, 0,
                        replyEndPosition, "mc_forum_text_hight_color");
            } else {
                holder.getTopicReplyHitText().setText("");
            }

            // The top icon is shown only when the host is a TopicListActivity, the topic has top
            // == 1 and isAll is false.
            if (activity instanceof TopicListActivity) {
                if (topicModel.getTop() == 1 && !isAll) {
                    holder.getTopIconImage().setVisibility(View.VISIBLE);
                } else {
                    holder.getTopIconImage().setVisibility(View.GONE);
                }
            } else {
                holder.getTopIconImage().setVisibility(View.GONE);
            }

            // Marks are appended in a fixed order: essence, then hot, then poll.
            if (topicModel.getEssence() == 1) {
                signStr += resource.getString("mc_forum_essence_posts_mark");

            }

            if (topicModel.getHot() == 1) {
                signStr += resource.getString("mc_forum_hot_posts_mark");
            }

            if (topicModel.getType() == 1) {
                signStr += resource.getString("mc_forum_poll_mark");
            }
            
            // The location box is hidden only when both values are missing. A distance of 0 or
            // more shows the box even when the location string is empty.
            if (StringUtil.isEmpty(topicModel.getLocation())
                    && topicModel.getDistance() < 0) {
                holder.getLocationBox().setVisibility(View.GONE);
            } else {
                holder.getLocationBox().setVisibility(View.VISIBLE);
                String locationStr = topicModel.getLocation() == null ? "" : topicModel.getLocation();
                // locationEnd marks where the appended distance text begins; that tail is drawn in
                // the unapparent color.
                int locationEnd = locationStr.length();
                
                // under one kilometre the distance is shown in metres
                int distance = topicModel.getDistance() / 1000;
                // Integer division truncates: 850 becomes 0, so 850 is shown with str1; 2500
                // becomes 2 and is shown with str2.
                if (distance == 0) {
                    distance = topicModel.getDistance();
                    locationStr += TEXT_BLANK
                    		+ MCStringBundleUtil.resolveString(resource.getStringId("mc_forum_surround_distance_str1"),
                                    distance + "", activity);
                } else {
                    locationStr += TEXT_BLANK
                    		+ MCStringBundleUtil.resolveString(resource.getStringId("mc_forum_surround_distance_str2"),
                                    distance + "", activity);
                }
                holder.getLocationText().setText(locationStr);
                MCColorUtil.setTextViewPart(activity,
                        holder.getLocationText(), locationStr,
                        locationEnd, locationStr.length(),
                        "mc_forum_text_unapparent_color");
            }
        }

        // With no marks, signStr is empty and the highlighted range is 0 to 0.
        String titleStr = signStr + topicModel.getTitle();
        int signEndPosition = signStr.length();
        holder.getTopicTitleText().setText(titleStr);
        MCColorUtil.setTextViewPart(activity, holder.getTopicTitleText(),
                titleStr, 0, signEndPosition, "mc_forum_text_hight_color");

        // The placeholder is set before any load, so a recycled row does not keep showing the
        // previous topic's thumbnail.
        holder.getPreviewImage().setImageResource(
                resource.getDrawableId("mc_forum_x_img"));
        // A null, empty or whitespace-only path hides the preview. Otherwise the image address is
        // baseUrl followed directly by picPath.
        if (topicModel.getPicPath() == null
                || topicModel.getPicPath().trim().equals("")) {
            holder.getPreviewImage().setVisibility(View.GONE);
        } else {
            holder.getPreviewImage().setVisibility(View.VISIBLE);
            updateThumbnailImage(
                    topicModel.getBaseUrl() + topicModel.getPicPath(), holder
                            .getPreviewImage());
        }

        updateViewActions(convertView, topicModel);
        return convertView;
    }

    @Override
    View getTopicConvertView(View convertView) {
        TopicList1FragmentAdapterHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(
                    resource.getLayoutId("mc_forum_base_topic_item"), null);
            holder = new TopicList1FragmentAdapterHolder();
            initTopicAdapterHolder(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (TopicList1FragmentAdapterHolder) convertView.getTag();
        }
        if (holder == null) {
            convertView = inflater.inflate(
                    resource.getLayoutId("mc_forum_base_topic_item"), null);
            holder = new TopicList1FragmentAdapterHolder();
            initTopicAdapterHolder(convertView, holder);
            convertView.setTag(holder);
        }
        return convertView;
    }

    /**
     * Looks up each child view by its resource name and stores it in the holder. This must run
     * once per inflated view before getView reads any of the holder's getters.
     */
    private void initTopicAdapterHolder(View convertView,
            TopicList1FragmentAdapterHolder holder) {
        holder.setPreviewImage(convertView
                .findViewById(resource.getViewId("mc_forum_thumbnail_img")));
        holder.setTopicLastUpdateTimeText(convertView
                .findViewById(resource
                        .getViewId("mc_forum_last_update_time_text")));
        holder.setTopicPublishUserText(convertView
                .findViewById(resource.getViewId("mc_forum_nickname_text")));
        holder.setTopicReplyHitText(convertView
                .findViewById(resource.getViewId("mc_forum_reply_hit_text")));
        holder.setTopicTitleText(convertView
                .findViewById(resource.getViewId("mc_forum_topic_title_text")));
        holder.setTopIconImage(convertView
                .findViewById(resource.getViewId("mc_forum_top_icon_img")));
        holder.setAdView(convertView.findViewById(resource.getViewId("mc_ad_box")));
        holder.setAdTopView(convertView.findViewById(resource.getViewId("mc_ad_top_box")));
        holder.setTopicItemBox(convertView
                .findViewById(resource.getViewId("mc_forum_topic_item_box")));
        holder.setLocationBox(convertView
                .findViewById(resource.getViewId("mc_forum_location_box")));
        holder.setLocationText(convertView
                .findViewById(resource.getViewId("mc_forum_location_text")));
    }
}

