/*
 * Binds one model object (a video, a web link or a beacon) into a card row and passes taps on that
 * card to a listener. The title and the callback are both picked by testing the object's concrete
 * type in the same order. setActivityItem must run before a tap can do anything, because onClick
 * reads the object it stored. An object of any other type, or null, shows an empty title and a tap
 * on it calls nothing.
 */
package com.melvonix.onboard.ui.explore;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvonix.onboard.R;
import com.melvonix.onboard.model.Beacon;
import com.melvonix.onboard.model.OBDModelObject;
import com.melvonix.onboard.model.Video;
import com.melvonix.onboard.model.WebLinkUrl;

public class ActivityArrayItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    private CardView mActivityItemCardView;
    private TextView mActivityItemTitleTextView;

    private OnViewHolderClickListener mClickListener;

    private OBDModelObject mObject;

    private ImageView mCheckMarkImageView;

    public ActivityArrayItemViewHolder(View itemView, OnViewHolderClickListener onViewHolderClickListener) {
        super(itemView);

        mClickListener = onViewHolderClickListener;

        mActivityItemCardView = (CardView) itemView.findViewById(R.id.cellactivityarrayitem_card_view);
        // Only the card gets a click listener here; the title and checkmark views have none of
        // their own, so a tap anywhere on the card ends in onClick.
        mActivityItemCardView.setOnClickListener(this);
        mCheckMarkImageView = (ImageView) itemView.findViewById(R.id.cellactivityarrayitem_iv_checkmark);

        mActivityItemTitleTextView = (TextView) itemView.findViewById(R.id.cellactivityarrayitem_tv_activity_item_title);
    }

    public void setActivityItem(OBDModelObject object) {
        mObject = object;

        // Starts empty because instanceof is false for null and for any other type, so such an
        // object leaves the title blank instead of keeping a recycled row's old text.
        String itemTitle = "";

        if (object instanceof Video) {
            itemTitle = ((Video) object).getVideoTitle();
        } else if (object instanceof WebLinkUrl) {
            itemTitle = ((WebLinkUrl) object).getWebLinkTitle();
        } else if (object instanceof Beacon) {
            itemTitle = ((Beacon) object).getVenueName();
        }

        mActivityItemTitleTextView.setText(itemTitle);
    }

    @Override
    public void onClick(View v) {
        if (mClickListener != null) {
            // Follows the same type chain as setActivityItem, so each row calls the callback that
            // matches the title it shows; with nothing bound yet, mObject is null and no branch
            // runs.
            if (mObject instanceof Video) {
                mClickListener.onVideoItemClick((Video) mObject);
            } else if (mObject instanceof WebLinkUrl) {
                mClickListener.onWebLinkUrlClick((WebLinkUrl)mObject);
            } else if (mObject instanceof Beacon) {
                mClickListener.onBeaconClick((Beacon) mObject);
            }
        }
    }

    /**
     * One callback per supported type, so an implementer gets the already-cast object.
     */
    public interface OnViewHolderClickListener {
        void onVideoItemClick(Video video);
        void onWebLinkUrlClick(WebLinkUrl weblink);
        void onBeaconClick(Beacon beacon);
    }
}
