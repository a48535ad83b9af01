/*
 * Shows one image and its caption in the photo layout that APTPhotoFragment provides, with both
 * values passed only through fragment arguments. newInstance stores them in a Bundle, and
 * onViewCreated reads them back after the base class has made the views, loads the image with
 * Volley and sets the caption.
 */
package com.melvonix.onboard.ui.common;

import android.os.Bundle;
import android.view.View;

import com.melvonix.network.volley.APTVolleyImageUtils;
import com.melvonix.onboard.R;
import com.melvonix.ui.photo.APTPhotoFragment;

/**
 * Photo fragment showing an image loaded from a URL with a caption.
 */
public class OBDPhotoFragment extends APTPhotoFragment {

    /** TAG for OBDPhotoFragment */
    public static final String TAG = "OBDPhotoFragment";

    /** Argument keys */
    private static final String PARAM_IMAGE_URL = "PARAM_IMAGE_URL";
    /**
     * Both keys are shared by newInstance and onViewCreated.
     */
    private static final String PARAM_CAPTION_TEXT = "PARAM_CAPTION_TEXT";

    public static OBDPhotoFragment newInstance(String url, String captionText) {
        OBDPhotoFragment fragment = new OBDPhotoFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_IMAGE_URL, url);
        args.putString(PARAM_CAPTION_TEXT, captionText);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A fragment made without newInstance has no arguments and leaves the views as the base
        // class set them.
        if (getArguments() != null) {
            Bundle args = getArguments();
            String imageUrl = args.getString(PARAM_IMAGE_URL);
            String caption = args.getString(PARAM_CAPTION_TEXT);

            // This must follow super.onViewCreated, which provides the image and caption views
            // used here.
            APTVolleyImageUtils.setImage(imageUrl, getPhotoImageView(), R.drawable.ic_no_feed);
            getCaptionTextView().setText(caption);
        }

    }

}
