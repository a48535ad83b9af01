/*
 * Fills a RecyclerView with feed comment rows. The adapter keeps its own copy of the comment list,
 * inflates one layout per row and gives each row a CommentViewHolder, which draws a comment and
 * passes its clicks to the listener. setComments replaces the copy and redraws every row, and a
 * row's position is its index in that copy.
 */
package com.melvonix.onboard.ui.feed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvonix.onboard.R;
import com.melvonix.onboard.model.Comment;

import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter extends RecyclerView.Adapter {

    /**
     * This listener is handed to each holder when the holder is created, so set it before the
     * RecyclerView makes its rows; holders made earlier keep the old value.
     */
    private CommentViewHolder.OnViewHolderClickListener mViewHolderListener;

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private final int mItemLayoutId;

    /**
     * The adapter's own list: the caller's items are copied in, so later changes to the caller's
     * list show only after another setComments call.
     */
    private final List<Comment> mComments = new ArrayList<>();

    public CommentListAdapter(Context context, List<Comment> comments) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItemLayoutId = R.layout.row_feed_item;
        setComments(comments);
    }

    public CommentListAdapter(Context context, List<Comment> comments, int layoutResourceId) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Whatever layout is passed here must contain the comment views that CommentViewHolder
        // looks up without null checks.
        mItemLayoutId = layoutResourceId;
        setComments(comments);
    }

    public void setViewHolderListener(CommentViewHolder.OnViewHolderClickListener listener) {

        this.mViewHolderListener = listener;

    }

    public void setComments(List<Comment> comments) {

        // Clearing first makes this a replace, not an append; a null argument leaves the list
        // empty, so getItemCount returns 0.
        this.mComments.clear();

        if (comments != null) {
            this.mComments.addAll(comments);
        }

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View cellView = mLayoutInflater.inflate(this.mItemLayoutId, parent, false);

        CommentViewHolder viewHolder = new CommentViewHolder(cellView);

        viewHolder.setViewHolderListener(this.mViewHolderListener);
        viewHolder.setIsRecyclable(true);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only ever creates CommentViewHolder.
        Comment comment = mComments.get(position);
        ((CommentViewHolder) holder).setComment(comment);
    }

    @Override
    public int getItemCount() {
        return mComments.size();
    }

}
