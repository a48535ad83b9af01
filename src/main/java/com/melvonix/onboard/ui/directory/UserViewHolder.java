/*
 * Binds one User to a directory list row, showing the name, a stage label and the profile photo.
 * Only clicks on the photo reach the listener, which receives whichever user was last bound.
 */
package com.melvonix.onboard.ui.directory;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvonix.network.volley.APTVolleyImageUtils;
import com.melvonix.onboard.R;
import com.melvonix.onboard.model.Activity;
import com.melvonix.onboard.model.User;

public class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private User mUser;
    private ImageView mProfileImageView;
    private TextView mNameTextView;
    private TextView mStageTextView;
    private UserViewHolderClickListener mListener;

    public interface UserViewHolderClickListener {
        public void onUserSelected(User user);
    }

    /**
     * listener must be non-null, because onClick calls it without a check.
     */
    public UserViewHolder(View itemView, UserViewHolderClickListener listener) {
        super(itemView);
        mListener = listener;
        mProfileImageView = (ImageView) itemView.findViewById(R.id.directorycell_iv_profile);
        mNameTextView = (TextView) itemView.findViewById(R.id.directorycell_tv_username);
        mStageTextView = (TextView) itemView.findViewById(R.id.directorycell_tv_stage);

        mProfileImageView.setOnClickListener(this);

    }

    public void setUser(User user) {
        mUser = user;

        // When user is null the views keep whatever an earlier bind left in them, yet getUser and
        // clicks then report null.
        if (mUser != null) {
            mNameTextView.setText(mUser.getDisplayName());

            // Every stage other than DIGIZEN is labelled "Newbie".
            if (mUser.getStageType() == Activity.STAGE.DIGIZEN) {
                mStageTextView.setText("Digizen");
            } else {
                mStageTextView.setText("Newbie");
            }

            APTVolleyImageUtils.setImage(mUser.getPhoto(), mProfileImageView, R.drawable.placeholder_profile);

        }

    }

    public User getUser() {
        return mUser;
    }

    @Override
    public void onClick(View v) {
        // Reports the user bound at the moment of the click, so a recycled row reports its current
        // user.
        mListener.onUserSelected(mUser);
    }
}
