/*
 * Shows one activity as a card in a RecyclerView list and passes taps on its parts to an optional
 * listener. The constructor looks up every view once and makes this holder the click handler for
 * all of them. setActivity then fills in the title, progress, description, image or YouTube
 * thumbnail, comment count and a due-status label. expandCard, collapseCard and onClick all read
 * mActivity, so setActivity must run first.
 */
package com.melvonix.onboard.ui.journey;

import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvonix.network.volley.APTVolleyImageUtils;
import com.melvonix.onboard.R;
import com.melvonix.onboard.model.Activity;
import com.melvonix.onboard.model.User;
import com.melvonix.onboard.model.Video;
import com.melvonix.onboard.ui.common.OBDYoutubePlayerActivity;
import com.melvonix.onboard.util.DigiTextView;

import java.util.Date;

public class ActivityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Holds the last activity given to setActivity; onClick passes this object to the listener, so
     * a tap reports whichever activity the holder shows now.
     */
    private Activity mActivity;
    /**
     * May be null, and then onClick ignores every tap.
     */
    private StageActivitiesAdapter.OnViewHolderClickListener mOnViewHolderClickListener;

    // TextViews
    public TextView mDescriptionTextView;
    // ImageViews
    public ImageView mFeatureImageView;
    // Buttons
    public Button mCommentButton;
    public Button mDueDaysButton;
    // Others
    private CardView mCardView;
    private TextView mTitleTextView;
    private ProgressBar mCompletionProgressBar;
    private ImageView mPlayButtonImageView;

    public ActivityViewHolder(View itemView, @Nullable StageActivitiesAdapter.OnViewHolderClickListener onViewHolderClickListener) {
        super(itemView);

        mOnViewHolderClickListener = onViewHolderClickListener;
        // CardView
        mCardView = (CardView) itemView.findViewById(R.id.cellactivity_card_view);
        // TextViews
        mTitleTextView = (TextView) itemView.findViewById(R.id.stage_tv_activity_title);
        mCompletionProgressBar = (ProgressBar) itemView.findViewById(R.id.stage_pb_completion_bar);
        // Progress values are fractions multiplied by 100 before they are set, so a max of 100
        // makes the bar a percentage: 0.5 becomes 50 of 100.
        mCompletionProgressBar.setMax(100);
        mDescriptionTextView = (TextView) itemView.findViewById(R.id.stage_tv_description);
        // ImageViews
        mFeatureImageView = (ImageView) itemView.findViewById(R.id.stage_iv_feature_image);
        mPlayButtonImageView = (ImageView) itemView.findViewById(R.id.stage_iv_play_btn);
        // Buttons
        mCommentButton = (Button) itemView.findViewById(R.id.stage_btn_comments);
        mDueDaysButton = (Button) itemView.findViewById(R.id.stage_btn_due_days);
        // Others
        mTitleTextView.setTypeface(DigiTextView.DIGI_FONT);

        // Handle Clicks
        mDueDaysButton.setOnClickListener(this);
        mCommentButton.setOnClickListener(this);
        // All three clickable views share this holder as their listener; onClick tells them apart
        // by identity.
        mCardView.setOnClickListener(this);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
        // Information setup
        mTitleTextView.setText(mActivity.getTitle().trim());
        // A missing progress is set to the LISTED baseline first, because the next line unboxes
        // the progress to multiply it.
        if (mActivity.getUserProgress() == null) {
            mActivity.setBaseline(Activity.COMPLETION.LISTED);
        }
        mCompletionProgressBar.setProgress((int) (mActivity.getUserProgress() * 100));
        mDescriptionTextView.setText(getActivity().getContent().trim());
        // Image or Video
        if (mActivity.getUserImageGuid() != null) {
            // A user image takes precedence over the featured image; both calls pass the format's
            // placeholder resource.
            APTVolleyImageUtils.setImage(mActivity.getUserImageGuid(),
                    mFeatureImageView, mActivity.getFormatType().getPlaceholderResourceId());
        } else {
            APTVolleyImageUtils.setImage(mActivity.getFeaturedImage(),
                    mFeatureImageView, mActivity.getFormatType().getPlaceholderResourceId());
        }

        // Only the first entry is used; a video activity with an empty list has no YouTube id.
        if (mActivity.getFormatType() == Activity.FORMAT.VIDEO) {
            Video first = activity.getVideoUrls().isEmpty() ? null : activity.getVideoUrls().get(0);
            String youtubeId = first == null ? null : OBDYoutubePlayerActivity.youtubeIdFromURL(first.getVideoUrl());

            // For a video with a recognised id, the thumbnail request on the same ImageView comes
            // after the image request above. The play overlay is shown only in this branch.
            if (youtubeId != null) {
                mPlayButtonImageView.setVisibility(View.VISIBLE);
                // The id is placed between a fixed prefix and suffix to form the thumbnail
                // address.
                String thumbnailURL = "http://img.youtube.com/vi/"+youtubeId+"/hqdefault.jpg";
                APTVolleyImageUtils.setImage(thumbnailURL, mFeatureImageView);
            } else {
                mPlayButtonImageView.setVisibility(View.GONE);
            }
        } else {
            mPlayButtonImageView.setVisibility(View.GONE);
        }

        // Due...
        // 1. Comment
        int commentCount = mActivity.getComments().size();
        String commentString;
        // One or more comments use the formatted count string; an empty list uses the no-comment
        // string.
        if (commentCount > 0) {
            commentString = itemView.getResources().getString(R.string.stage_activity_comment_count, commentCount);
        } else {
            commentString = itemView.getResources().getString(R.string.stage_activity_no_comment);
        }
        mCommentButton.setText(commentString);

        // 2. Completed / Overdue / None
        if (mActivity.getUserProgress() == Activity.COMPLETION.COMPLETED.progressBaseline()) {
            // completed tasks
            mDueDaysButton.setTextColor(mDueDaysButton.getResources().getColor(android.R.color.background_dark));
            // Completed activities show the enum constant's name, not a localized string.
            mDueDaysButton.setText(Activity.COMPLETION.COMPLETED.name());
        } else if (mActivity.getDayCount() != null) {
            // pending tasks with due day count
            // calculate due days
            Date dueDate = new Date(User.getCurrentUser(itemView.getContext()).getJoiningDate().getTime()
                    + (mActivity.getDayCount() * 24L * 60 * 60 * 1000));
            // The due date is the user's joining date plus dayCount whole days. The 24L forces
            // long arithmetic, because 30 days is 2,592,000,000 ms, above the int maximum of
            // 2,147,483,647. A due date earlier than now counts as overdue.
            if (dueDate.before(new Date(System.currentTimeMillis()))) {
                // overdue tasks
                mDueDaysButton.setTextColor(mDueDaysButton.getResources().getColor(android.R.color.holo_red_light));
                mDueDaysButton.setText(itemView.getResources().getString(R.string.stage_activity_overdue));
            } else {
                // on going task
                long millis = dueDate.getTime() - System.currentTimeMillis();
                // Integer division truncates: 1.9 days left (164,160,000 ms) shows as 1, and
                // anything under a day shows as 0.
                int dueDays = (int) (millis / (24 * 60 * 60 * 1000));
                mDueDaysButton.setTextColor(mDueDaysButton.getResources().getColor(android.R.color.background_dark));
                mDueDaysButton.setText(itemView.getResources().getString(R.string.stage_activity_due_day_count, dueDays));
            }
        } else if (mActivity.getDayCount() == null) {
            // not completed && day count == null
            mDueDaysButton.setTextColor(mDueDaysButton.getResources().getColor(android.R.color.background_dark));
            // With no day count the label depends on isRequired: true shows compulsory, false
            // shows skip, and null leaves the text as it was.
            if ((mActivity.getIsRequired() != null) && mActivity.getIsRequired()) {
                // compulsory task
                mDueDaysButton.setText(itemView.getResources().getString(R.string.stage_activity_compulsory));
            } else if (mActivity.getIsRequired() != null) {
                // optional task
                mDueDaysButton.setText(itemView.getResources().getString(R.string.stage_activity_skip));
            }
        }
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void expandCard() {
        // Expanding moves the activity to the EXPANDED baseline before the bar is redrawn, so the
        // bar shows that new progress.
        mActivity.setBaseline(Activity.COMPLETION.EXPANDED);
        mCompletionProgressBar.setProgress((int) (mActivity.getUserProgress() * 100));
        mCardView.setCardElevation(4);
        mDescriptionTextView.setVisibility(View.VISIBLE);
        mFeatureImageView.setVisibility(View.VISIBLE);
        mCommentButton.setVisibility(View.VISIBLE);
        mDueDaysButton.setVisibility(View.VISIBLE);
    }

    public void collapseCard() {
        // Collapsing keeps the current progress and only redraws the bar. It hides the play
        // overlay; expandCard does not show the overlay again, so setActivity decides that.
        mCompletionProgressBar.setProgress((int) (mActivity.getUserProgress() * 100));
        mCardView.setCardElevation(2);
        mDescriptionTextView.setVisibility(View.GONE);
        mFeatureImageView.setVisibility(View.GONE);
        mPlayButtonImageView.setVisibility(View.GONE);
        mCommentButton.setVisibility(View.GONE);
        mDueDaysButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (mOnViewHolderClickListener != null) {
            // Views are compared by reference with the fields set in the constructor; a click from
            // any other view does nothing.
            if (v == mCardView) {
                // Card clicked
                mOnViewHolderClickListener.onActivityClick(mActivity);
            } else if (v == mCommentButton) {
                // Comment clicked
                mOnViewHolderClickListener.onCommentClick(mActivity);
            } else if (v == mDueDaysButton) {
                // Stage status clicked
                mOnViewHolderClickListener.onStageStatusClick(mActivity);
            }
        }
    }
}
