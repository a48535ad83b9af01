/*
 * Puts the activity's content text, trimmed of surrounding whitespace, into the one description
 * view, which the constructor looks up once.
 */
package com.melvonix.onboard.ui.journey;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melvonix.onboard.R;
import com.melvonix.onboard.model.Activity;

public class ActivityDetailViewHolder extends RecyclerView.ViewHolder {

    private Activity mActivity;
    private TextView mDescriptionTextView;

    public ActivityDetailViewHolder(View itemView) {
        super(itemView);
        mDescriptionTextView = (TextView) itemView.findViewById(R.id.activity_tv_description);
    }

    /**
     * Each call replaces the text, so a recycled holder shows only the latest activity.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
        // Information setup
        mDescriptionTextView.setText(mActivity.getContent().trim());
    }
}
