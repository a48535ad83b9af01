/*
 * Feeds a RecyclerView with one card per stage activity and keeps at most one card expanded,
 * tracked by its list index. setActivities copies the list and resets the expansion to the first
 * item. expandActivity moves the expansion and redraws the old and new rows. onBindViewHolder
 * expands or collapses each card by comparing its position with the stored index. Clicks go to the
 * listener handed to each view holder when it is created.
 */
package com.melvonix.onboard.ui.journey;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvonix.onboard.R;
import com.melvonix.onboard.model.Activity;

import java.util.ArrayList;
import java.util.List;

public class StageActivitiesAdapter extends RecyclerView.Adapter {
    public interface OnViewHolderClickListener {
        void onActivityClick(Activity activity);
        void onStageStatusClick(Activity activity);
        void onCommentClick(Activity activity);
    }

    private final List<Activity> mActivities = new ArrayList<Activity>();
    private final LayoutInflater mLayoutInflater;
    private OnViewHolderClickListener mViewHolderClickListener;
    /**
     * Index of the expanded card, which starts at 0 even for an empty list.
     */
    private int mExpandedIndex = 0;

    public StageActivitiesAdapter(LayoutInflater inflater, List<Activity> activities) {
        mLayoutInflater = inflater;
        setActivities(activities);
    }

    /**
     * Copies into the adapter's own list, and null yields an empty list. The first activity is
     * expanded again. Callers must notify the adapter themselves.
     */
    public void setActivities(List<Activity> activities) {
        mActivities.clear();
        mExpandedIndex = 0;
        if (activities != null) {
            mActivities.addAll(activities);
        }
    }

    /**
     * Requires a non-empty list, since the index is 0 even when no items exist.
     */
    public Activity getExpandedActivity() {
        return mActivities.get(mExpandedIndex);
    }

    public void expandActivity(Activity activity) {
        // indexOf matches by equals; an activity not in the list gives -1, which then becomes the
        // expanded index, so no card binds as expanded.
        int activityIndex  = mActivities.indexOf(activity);

        // Choosing the card that is already expanded changes nothing. Otherwise both rows are
        // rebound, so the old card collapses and the new one expands.
        if (activityIndex != mExpandedIndex) {
            int prevIndex = mExpandedIndex;
            mExpandedIndex = activityIndex;
            this.notifyItemChanged(prevIndex);
            this.notifyItemChanged(mExpandedIndex);
        }
    }

    /**
     * The listener is passed to view holders only in onCreateViewHolder, so holders created before
     * this call keep the earlier listener.
     */
    public void setViewHolderClickListener(@Nullable OnViewHolderClickListener listener) {
        mViewHolderClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mActivities.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cellView = mLayoutInflater.inflate(R.layout.cell_activity_item, parent, false);
        ActivityViewHolder viewHolder = new ActivityViewHolder(cellView, mViewHolderClickListener);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Activity curActivity = mActivities.get(position);
        ActivityViewHolder viewHolder = (ActivityViewHolder) holder;
        viewHolder.setActivity(curActivity);
        if (position == mExpandedIndex) {
            viewHolder.expandCard();
        } else {
            viewHolder.collapseCard();
        }
    }
}
