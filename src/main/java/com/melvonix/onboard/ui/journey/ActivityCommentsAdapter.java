/*
 * Shows one activity as a single scrolling list: a header row for the activity, then its
 * format-specific sub-items, then its comments. Sub-items and comments are kept in separate lists
 * and flattened into one combined list that backs the item count and lookups. Every setter except
 * setActivity rebuilds that combined list and redraws. Row types are worked out from the position
 * and the sub-item count, so the combined order must match that arithmetic.
 */
package com.melvonix.onboard.ui.journey;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvonix.onboard.R;
import com.melvonix.onboard.model.Activity;
import com.melvonix.onboard.model.Comment;
import com.melvonix.onboard.model.OBDModelObject;
import com.melvonix.onboard.ui.explore.ActivityArrayItemViewHolder;
import com.melvonix.onboard.ui.feed.CommentViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ActivityCommentsAdapter extends RecyclerView.Adapter {

    private static final int TYPE_ACTIVITY_DETAIL = 0;
    private static final int TYPE_SUBITEM = 1;
    private static final int TYPE_COMMENT = 2;
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private List<Comment> mComments = new ArrayList<>();
    /**
     * Raw list, because its elements are video URLs, web links or check-in venues depending on the
     * activity format.
     */
    private List mActivityItems = new ArrayList<>();
    /**
     * Header object first, then sub-items, then comments; rebuilt by updateCombineList.
     */
    private List mCombinationList = new ArrayList<>();
    private Activity mActivity;
    private ActivityArrayItemViewHolder.OnViewHolderClickListener mOnViewHolderClickListener;

    public ActivityCommentsAdapter(Context context, Activity activity, List<Comment> comments) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mActivity = activity;
        // Only these three formats supply sub-items; any other format, or an empty source list,
        // leaves mActivityItems empty, so comments start right after the header.
        switch (mActivity.getFormatType()) {
            case VIDEO:
                if (mActivity.getVideoUrls().size() > 0) {
                    setActivityItems(mActivity.getVideoUrls());
                }
                break;

            case WEB_LINK:
                if (mActivity.getWebLinkUrls().size() > 0) {
                    setActivityItems(mActivity.getWebLinkUrls());
                }
                break;

            case CHECK_IN:
                if (mActivity.getCheckinVenues().size() > 0) {
                    setActivityItems(mActivity.getCheckinVenues());
                }
                break;
        }
        // Called last so the combined list ends up holding header, sub-items and comments
        // together.
        setComments(comments);
    }

    /**
     * The listener is handed to each sub-item holder as it is created, so holders built before
     * this call keep the earlier value.
     */
    public void setOnViewHolderClickListener(ActivityArrayItemViewHolder.OnViewHolderClickListener onViewHolderClickListener) {
        mOnViewHolderClickListener = onViewHolderClickListener;
    }

    /**
     * Clearing first keeps repeated calls from stacking duplicate rows.
     */
    private void updateCombineList() {
        mCombinationList.clear();
        mCombinationList.add(mActivity);
        mCombinationList.addAll(mActivityItems);
        mCombinationList.addAll(mComments);
        notifyDataSetChanged();
    }

    public void setComments(List<Comment> comments) {
        mComments.clear();
        if (comments != null)
            mComments.addAll(comments);
        updateCombineList();
    }

    public void setActivityItems(List activityItems) {
        mActivityItems.clear();
        if (activityItems != null)
            mActivityItems.addAll(activityItems);
        updateCombineList();
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Only swaps the field. The combined list is not rebuilt, but position 0 binds from this field
     * the next time it is bound.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public Object getItem(int position) {
        return mCombinationList.get(position);
    }

    @Override
    public int getItemCount() {
        return mCombinationList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 sub-items, position 0 is the header, 1 and 2 are sub-items (both below 3), and
        // position 3 onward are comments.
        return position == 0 ? TYPE_ACTIVITY_DETAIL : position < mActivityItems.size() + 1 ? TYPE_SUBITEM : TYPE_COMMENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case TYPE_ACTIVITY_DETAIL:
                View activityView = mLayoutInflater.inflate(R.layout.cell_activity_detail, parent, false);
                holder = new ActivityDetailViewHolder(activityView);
                break;

            case TYPE_SUBITEM:
                View activityItemView = mLayoutInflater.inflate(R.layout.cell_activity_array_item, parent, false);
                holder = new ActivityArrayItemViewHolder(activityItemView, mOnViewHolderClickListener);
                break;

            // Catches TYPE_COMMENT and any other value.
            default:
                View commentView = mLayoutInflater.inflate(R.layout.row_feed_item, parent, false);
                holder = new CommentViewHolder(commentView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position rather than read from the holder, so the cast
        // below relies on the combined list being in sync with mActivityItems.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_ACTIVITY_DETAIL:
                ActivityDetailViewHolder activityViewHolder = (ActivityDetailViewHolder) holder;
                activityViewHolder.setActivity(mActivity);
                break;

            case TYPE_SUBITEM:
                ActivityArrayItemViewHolder activityArrayItemViewHolder = (ActivityArrayItemViewHolder) holder;
                // Each sub-item element must be an OBDModelObject, or this cast throws.
                activityArrayItemViewHolder.setActivityItem((OBDModelObject) getItem(position));
                break;

            default:
                CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
                commentViewHolder.setComment((Comment) getItem(position));
        }

    }

}
