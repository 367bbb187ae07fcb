/*
 * Caches the child views of one topic list row, so a recycled row can be refilled without looking
 * its views up again. The code that inflates a row calls the setters once, then reads the views
 * back through the getters each time it binds a topic.
 */
package com.brasanix.base.topic.list.activity.fragment.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.ad.android.ui.widget.AdView;

/** The views of one topic row, kept as the row's tag. */
public class TopicList1FragmentAdapterHolder {

    /**
     * Every field stays null until its setter runs, so a getter returns null for any view that was
     * never set.
     */
    private ImageView previewImage;
    private TextView topicLastUpdateTimeText;
    private TextView topicPublishUserText;
    private TextView topicReplyHitText;
    private TextView topicTitleText;
    private ImageView topIconImage;
    /**
     * adView and adTopView are separate fields, so one row can hold two ad views at once.
     */
    private AdView adView;
    private AdView adTopView;
    private RelativeLayout topicItemBox;
    private LinearLayout locationBox;
    private TextView locationText;

    public ImageView getPreviewImage() { return previewImage; }
    public void setPreviewImage(ImageView previewImage) { this.previewImage = previewImage; }
    public TextView getTopicLastUpdateTimeText() { return topicLastUpdateTimeText; }
    public void setTopicLastUpdateTimeText(TextView text) { this.topicLastUpdateTimeText = text; }
    public TextView getTopicPublishUserText() { return topicPublishUserText; }
    public void setTopicPublishUserText(TextView text) { this.topicPublishUserText = text; }
    public TextView getTopicReplyHitText() { return topicReplyHitText; }
    public void setTopicReplyHitText(TextView text) { this.topicReplyHitText = text; }
    public TextView getTopicTitleText() { return topicTitleText; }
    public void setTopicTitleText(TextView topicTitleText) { this.topicTitleText = topicTitleText; }
    public ImageView getTopIconImage() { return topIconImage; }
    public void setTopIconImage(ImageView topIconImage) { this.topIconImage = topIconImage; }
    public AdView getAdView() { return adView; }
    public void setAdView(AdView adView) { this.adView = adView; }
    public AdView getAdTopView() { return adTopView; }
    public void setAdTopView(AdView adTopView) { this.adTopView = adTopView; }
    public void setTopicItemBox(RelativeLayout topicItemBox) { this.topicItemBox = topicItemBox; }
    public LinearLayout getLocationBox() { return locationBox; }
    public void setLocationBox(LinearLayout locationBox) { this.locationBox = locationBox; }
    public TextView getLocationText() { return locationText; }
    public void setLocationText(TextView locationText) { this.locationText = locationText; }
}
