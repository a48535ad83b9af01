/*
 * Inflates a layout with an image view and a caption view and keeps both, so subclasses can fill
 * them through the two getters.
 */
package com.melvonix.ui.photo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A picture with a caption; subclasses fill both.
 */
public class APTPhotoFragment extends Fragment {

    private ImageView mPhotoImageView;
    private TextView mCaptionTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.apt__fragment_photo, container, false);
        mPhotoImageView = (ImageView) v.findViewById(R.id.apt__photo);
        mCaptionTextView = (TextView) v.findViewById(R.id.apt__caption);
        return v;
    }

    /**
     * Returns null until onCreateView has run.
     */
    public ImageView getPhotoImageView() {
        return mPhotoImageView;
    }

    public TextView getCaptionTextView() {
        return mCaptionTextView;
    }
}
