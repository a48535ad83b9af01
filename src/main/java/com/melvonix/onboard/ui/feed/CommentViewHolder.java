/*
 * Draws one comment into a feed row and turns taps on parts of the row into listener callbacks.
 * The constructor looks up the row's views once and registers the holder as click listener on the
 * user block, the image and the comment block. setComment stores the comment and fills the views,
 * and onClick reads that same stored comment to pick a callback. The user views may be absent from
 * the layout and are null-checked, while the comment views must be present.
 */
package com.melvonix.onboard.ui.feed;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvonix.network.volley.APTVolleyImageUtils;
import com.melvonix.onboard.R;
import com.melvonix.onboard.model.Comment;
import com.melvonix.onboard.model.User;

import java.text.DateFormat;

public class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private static final String TAG = CommentViewHolder.class.getSimpleName();

    /**
     * Callbacks for taps on a row; FeedFragment implements them to open detail screens.
     */
    public interface OnViewHolderClickListener {

        void onClickComment(Comment comment);

        void onClickUser(User user);

        void onClickPhoto(String photoURL, String caption);
    }

    private DateFormat mDateFormat;
    /**
     * The comment last passed to setComment, shared with onClick; null until the first bind.
     */
    private Comment mComment;

    private ViewGroup mUserLayout;
    private ImageView mProfileImageView;
    private TextView mUserNameTextView;
    private TextView mUserStageTextView;

    private ViewGroup mCommentLayout;
    private TextView mActivityTitleTextView;
    private TextView mCommentDateTextView;
    private TextView mCommentTextView;
    private ImageView mCommentImageView;

    private OnViewHolderClickListener mViewHolderListener;

    public CommentViewHolder(View view) {
        super(view);

        mDateFormat = DateFormat.getDateInstance();

        mUserLayout = (ViewGroup) view.findViewById(R.id.feed_row_layout_user);
        mProfileImageView = (ImageView) view.findViewById(R.id.feed_row_iv_profile);
        mUserNameTextView = (TextView) view.findViewById(R.id.feed_row_tv_name);
        mUserStageTextView = (TextView) view.findViewById(R.id.feed_row_tv_stage);

        // A layout without the user block simply gets no user clicks.
        if (mUserLayout != null) {
            mUserLayout.setOnClickListener(this);
        }

        mCommentLayout = (ViewGroup) view.findViewById(R.id.feed_row_layout_comment);
        mActivityTitleTextView = (TextView) view.findViewById(R.id.feed_row_tv_activity_title);
        mCommentDateTextView = (TextView) view.findViewById(R.id.feed_row_tv_activity_date);
        mCommentTextView = (TextView) view.findViewById(R.id.feed_row_tv_comment);
        mCommentImageView = (ImageView) view.findViewById(R.id.feed_row_iv_comment_image);

        // Unlike the user views, these are used without null checks, so every row layout must
        // contain them.
        mCommentImageView.setOnClickListener(this);
        mCommentLayout.setOnClickListener(this);
    }

    /**
     * Passing null turns off all click callbacks for this row.
     */
    public void setViewHolderListener(@Nullable OnViewHolderClickListener listener) {
        this.mViewHolderListener = listener;
    }

    public void setComment(Comment comment) {

        mComment = comment;

        // Each branch writes every view it handles, so a recycled row does not keep text or images
        // from its previous comment.
        if (mComment != null) {

            if (mComment.getUser() != null) {

                if (mProfileImageView != null) {
                    APTVolleyImageUtils.setImage(mComment.getUser().getPhoto(), mProfileImageView, R.drawable.placeholder_profile);
                }

                if (mUserNameTextView != null) {
                    mUserNameTextView.setText(mComment.getUser().getFirstName());
                }

                if (mUserStageTextView != null) {
                    mUserStageTextView.setText(mComment.getUser().getUserStageResourceId());
                }
            } else {
                // A recycled row must not keep the previous comment's user.
                if (mProfileImageView != null) {
                    mProfileImageView.setImageResource(R.drawable.placeholder_profile);
                }
                if (mUserNameTextView != null) {
                    mUserNameTextView.setText("");
                }
                if (mUserStageTextView != null) {
                    mUserStageTextView.setText("");
                }
            }

            if (mComment.getActivity() != null) {
                mActivityTitleTextView.setText(mComment.getActivity().getTitle());
            } else {
                mActivityTitleTextView.setText("");
            }

            // Exactly one of image and text is visible: a comment with a photo shows its thumbnail
            // and hides the text; without one, the content text is shown.
            if (mComment.getPhoto() != null) {
                mCommentImageView.setVisibility(View.VISIBLE);
                mCommentTextView.setVisibility(View.GONE);
                APTVolleyImageUtils.setImage(mComment.getPhotoThumbnail(), mCommentImageView);
            } else {
                mCommentTextView.setVisibility(View.VISIBLE);
                mCommentImageView.setVisibility(View.GONE);
                mCommentTextView.setText(mComment.getContent());
            }

        } else {
            // A null comment gets fixed labels in the title and text views; the user views, image
            // and visibility are left as they were.
            mActivityTitleTextView.setText("ACTIVITY TITLE");
            mCommentTextView.setText("COMMENT TEXT");
        }

        if (mComment != null && mComment.getDateGmt() != null) {
            // GMT date shifted by 8 hours before being shown relative to now
            CharSequence date = DateUtils.getRelativeTimeSpanString(mComment.getDateGmt().getTime() + 60 * 60 * 8 * 1000,
                    System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS);
            mCommentDateTextView.setText(date);
        } else {
            // Cleared so a recycled row shows no stale date.
            mCommentDateTextView.setText("");
        }

    }

    @Override
    public void onClick(View v) {

        // Clicks are dropped while no listener is set or no comment is bound, and the user block
        // takes none for a comment without a user. The callback chosen depends on which bound view
        // was clicked.
        if (this.mViewHolderListener != null && mComment != null) {
            if (v == mUserLayout && mComment.getUser() != null) {
                this.mViewHolderListener.onClickUser(mComment.getUser());
            } else if (v == mCommentImageView) {
                // The listener gets the full photo URL rather than the thumbnail shown in the row,
                // with the activity title as caption or an empty string when there is no activity.
                this.mViewHolderListener.onClickPhoto(mComment.getPhoto(),
                        mComment.getActivity() != null ? mComment.getActivity().getTitle() : "");
            } else if (v == mCommentLayout) {
                this.mViewHolderListener.onClickComment(mComment);
            }
        }
    }
}
