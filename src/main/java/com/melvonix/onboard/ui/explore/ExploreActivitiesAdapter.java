/*
 * Feeds a RecyclerView a list of activities followed by one extra trailing row of social-network
 * icons. setActivities copies the caller's items and appends an Activity whose id is null, and
 * getItemViewType uses a null id to choose the social layout. The social row is therefore always
 * last and always present, even for a null or empty list. Both holder types get the click listener
 * when they are created, so it has to be set before rows are laid out. Taps on a feature image go
 * to onActivityClick and taps on a social icon go to one of the four network callbacks.
 */
package com.melvonix.onboard.ui.explore;

import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvonix.network.volley.APTVolleyImageUtils;
import com.melvonix.onboard.R;
import com.melvonix.onboard.model.Activity;
import com.melvonix.onboard.model.Video;
import com.melvonix.onboard.ui.common.OBDYoutubePlayerActivity;
import com.melvonix.onboard.util.DigiTextView;

import java.util.ArrayList;
import java.util.List;

public class ExploreActivitiesAdapter extends RecyclerView.Adapter {

    private final LayoutInflater mLayoutInflater;
    /**
     * mActivities holds a copy of the caller's list, while mExploreElements is what is actually
     * displayed: that copy plus the social row.
     */
    private final List<Activity> mActivities = new ArrayList<>();

    private OnViewHolderClickListener mOnViewHolderClickListener;

    private List<Activity> mExploreElements = new ArrayList<>();

    public ExploreActivitiesAdapter(LayoutInflater layoutInflater, List<Activity> activities) {
        mLayoutInflater = layoutInflater;
        setActivities(activities);
    }

    public void setActivities(List<Activity> activities) {
        // Clearing both lists first makes each call replace the contents rather than append. For
        // example, 3 activities give 4 rows and null gives 1 row (social only). The caller still
        // has to notify the adapter.
        mExploreElements.clear();
        mActivities.clear();
        if (activities != null) {
            mActivities.addAll(activities);
            mExploreElements.addAll(mActivities);
        }

        // Trailing element without an id is rendered as the social links cell
        mExploreElements.add(new Activity());
    }

    /**
     * Holders copy the listener in onCreateViewHolder, so a listener set later does not reach
     * holders that already exist.
     */
    public void setExploreViewHolderOnClickListener(@Nullable OnViewHolderClickListener onViewHolderClickListener) {
        mOnViewHolderClickListener = onViewHolderClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // View types are TYPE ordinals, and any type that is not ITEM_CELL gets the social layout.
        if (viewType == TYPE.ITEM_CELL.ordinal()) {
            View exploreCell = mLayoutInflater.inflate(R.layout.row_explore_item, parent, false);
            viewHolder = new ExploreViewHolder(exploreCell, mOnViewHolderClickListener);
            viewHolder.setIsRecyclable(true);
        } else {
            View exploreSocialCell = mLayoutInflater.inflate(R.layout.row_explore_social, parent, false);
            viewHolder = new SocialViewHolder(exploreSocialCell, mOnViewHolderClickListener);
            viewHolder.setIsRecyclable(true);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Activity activity = mExploreElements.get(position);

        // The social row needs no binding. The cast holds because getItemViewType returned
        // ITEM_CELL for this same non-null id.
        if (activity.getId() != null) {
            ((ExploreViewHolder)holder).setActivity(activity);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any caller activity whose own id is null would also be drawn as a social row, not only
        // the appended one.
        return mExploreElements.get(position).getId() == null ? TYPE.SOCIAL_CELL.ordinal() : TYPE.ITEM_CELL.ordinal();
    }

    @Override
    public int getItemCount() {
        return mExploreElements.size();
    }


    private enum TYPE {
        ITEM_CELL,
        SOCIAL_CELL
    }

    /**
     * Shows an activity's title and featured image, plus a play button for single-video
     * activities.
     */
    class ExploreViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private ImageView mPlayButtonImageView;
        private ImageView mFeatureImageView;
        private TextView mTitleTextView;
        private OnViewHolderClickListener mClickListener;

        private Activity mActivity;

        public ExploreViewHolder(View view, @Nullable OnViewHolderClickListener viewHolderOnClickListener) {
            super(view);

            mClickListener = viewHolderOnClickListener;
            mTitleTextView = (TextView) view.findViewById(R.id.explorerow_tv_title);
            mFeatureImageView = (ImageView) view.findViewById(R.id.explorerow_iv_featuredimage);
            // Only the featured image is clickable; tapping the title does nothing.
            mFeatureImageView.setOnClickListener(this);
            mPlayButtonImageView = (ImageView) view.findViewById(R.id.explorerow_iv_play_btn);

            mTitleTextView.setTypeface(DigiTextView.DIGI_FONT);
        }

        public void setActivity(Activity activity) {
            this.mActivity = activity;

            if (this.mActivity != null) {
                mTitleTextView.setText(mActivity.getTitle());
                // Sets the featured image straight away, with a placeholder chosen by format type;
                // for a video with no featured image this is replaced by the YouTube thumbnail
                // below.
                APTVolleyImageUtils.setImage(mActivity.getFeaturedImage(), mFeatureImageView, mActivity.getFormatType().getPlaceholderResourceId());

                if (mActivity.getFormatType() == Activity.FORMAT.VIDEO) {
                    // Fetch YouTube ID and show thumbnail from Youtube; a video activity without
                    // videos has none.
                    String youtubeId = activity.getVideoUrls() != null && activity.getVideoUrls().size() > 0
                            ? OBDYoutubePlayerActivity.youtubeIdFromURL(activity.getVideoUrls().get(0).getVideoUrl()) : null;
                    // A video whose first URL yields no YouTube id takes the else branch, which
                    // only hides the play button and keeps the featured image.
                    if (youtubeId != null) {
                        // Show play button image if it's only 1 video
                        if (this.mActivity.getVideoUrls() != null && activity.getVideoUrls().size() > 1) {
                            // Two or more videos hide the play button; exactly one shows it. For
                            // example, 1 URL gives VISIBLE and 3 URLs give GONE.
                            mPlayButtonImageView.setVisibility(View.GONE);
                        } else {
                            mPlayButtonImageView.setVisibility(View.VISIBLE);
                        }

                        // Builds the thumbnail URL directly from the parsed id, with no request to
                        // check that it exists.
                        String thumbnailUrl = "http://img.youtube.com/vi/"+youtubeId+"/hqdefault.jpg";

                        // A featured image that is present and non-empty wins, so the image loaded
                        // above stays in place.
                        if (mActivity.getFeaturedImage() == null || mActivity.getFeaturedImage().length() == 0) {
                            // Only change thumbnail if there's no default image for the activity
                            APTVolleyImageUtils.setImage(thumbnailUrl, mFeatureImageView);
                        }
                    } else {
                        // Views are reused across rows, so every path has to set the play button's
                        // visibility explicitly, or a recycled row would keep the previous row's
                        // button.
                        mPlayButtonImageView.setVisibility(View.GONE);
                    }
                } else {
                    mPlayButtonImageView.setVisibility(View.GONE);
                }

            } else {
                // Fallback for a null activity: placeholder text and no image.
                mTitleTextView.setText("TITLE");
                mFeatureImageView.setImageBitmap(null);
            }
        }

        @Override
        public void onClick(View v) {
            if (mClickListener != null) {
                // Only the feature image registered this holder as its listener, and this passes
                // the activity last bound by setActivity.
                if (v == mFeatureImageView) {
                    mClickListener.onActivityClick(mActivity);
                }
            }
        }
    }

    /**
     * Holds the four social icons of the trailing row; it has no data to bind.
     */
    class SocialViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private ImageView mFacebookImageView;
        private ImageView mInstagramImageView;
        private ImageView mTwitterImageView;
        private ImageView mYoutubeImageView;

        private CardView mSocialCardView;

        private OnViewHolderClickListener mClickListener;

        public SocialViewHolder(View exploreSocialCell, @Nullable OnViewHolderClickListener viewHolderOnClickListener) {
            super(exploreSocialCell);

            mClickListener = viewHolderOnClickListener;

            mFacebookImageView = (ImageView) exploreSocialCell.findViewById(R.id.explorerow_iv__fb);
            mInstagramImageView = (ImageView) exploreSocialCell.findViewById(R.id.explorerow_iv__instagram);
            mTwitterImageView = (ImageView) exploreSocialCell.findViewById(R.id.explorerow_iv__twitter);
            mYoutubeImageView = (ImageView) exploreSocialCell.findViewById(R.id.explorerow_iv__youtube);

            mFacebookImageView.setOnClickListener(this);
            mInstagramImageView.setOnClickListener(this);
            mTwitterImageView.setOnClickListener(this);
            mYoutubeImageView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Matches the tapped view by reference against the four icons, so each icon fires
            // exactly its own callback.
            if (mClickListener != null) {
                if (v == mFacebookImageView) {
                    mClickListener.onFacebookClick();
                } else if (v == mInstagramImageView) {
                    mClickListener.onInstagramClick();
                } else if (v == mTwitterImageView) {
                    mClickListener.onTwitterClick();
                } else if (v == mYoutubeImageView) {
                    mClickListener.onYoutubeClick();
                }
            }
        }
    }

    /**
     * Package-private, so only classes in this package, such as ExploreFragment, can implement it.
     */
    interface OnViewHolderClickListener {
        void onActivityClick(Activity activity);

        void onFacebookClick();
        void onInstagramClick();
        void onTwitterClick();
        void onYoutubeClick();
    }
}
