/*
 * Loads one activity's gallery media through DaoManager when the fragment is created, then shows
 * it in a ViewPager. Each page is built from a single Media entry's source and title.
 */
package com.melvonix.onboard.ui.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvonix.onboard.R;
import com.melvonix.onboard.model.Activity;
import com.melvonix.onboard.model.DaoManager;
import com.melvonix.onboard.model.Media;

import java.util.List;

/**
 * Pages through an activity's gallery pictures, each in an {@link OBDPhotoFragment}.
 */
public class OBDPhotoGalleryFragment extends Fragment {

    private static final String PARAM_ACTIVITY_ID = "PARAM_ACTIVITY_ID";

    private List<Media> mPics;

    public static OBDPhotoGalleryFragment newInstance(Long activityId) {
        OBDPhotoGalleryFragment fragment = new OBDPhotoGalleryFragment();
        Bundle args = new Bundle();
        // putLong unboxes the Long, so activityId must not be null.
        args.putLong(PARAM_ACTIVITY_ID, activityId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = (Activity) DaoManager.getInstance()
                .findObject(Activity.class, getArguments().getLong(PARAM_ACTIVITY_ID));
        // The list is read once in onCreate, which runs before onCreateView, so it is in place
        // when the adapter below reads it.
        mPics = activity.getGalleryPics();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_photo_gallery, container, false);
        ViewPager viewPager = (ViewPager) v.findViewById(R.id.photogallery_view_pager);
        // The child fragment manager is used because the pages live inside this fragment. The
        // state adapter drops off-screen pages and keeps only their saved state, so large
        // galleries don't hold every page at once.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return OBDPhotoFragment.newInstance(mPics.get(position).getSource(), mPics.get(position).getTitle());
            }

            @Override
            public int getCount() {
                // An empty gallery gives a pager with no pages.
                return mPics.size();
            }
        });
        return v;
    }
}
