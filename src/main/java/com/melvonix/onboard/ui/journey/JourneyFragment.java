/*
 * Hosts a pager with one summary page per journey stage, opening on the stage given to newInstance
 * and fading in a new background image whenever the selected page changes. The stage travels as an
 * ordinal in the arguments. onCreate turns it back into a STAGE, and onViewCreated uses it to pick
 * both the first page and the first background. onResume warns when the loaded user has no joining
 * date and asks each attached stage page to refresh its completion. The inner adapter caches one
 * page fragment per position, so onResume reaches the same instances the pager shows.
 */
package com.melvonix.onboard.ui.journey;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melvonix.onboard.R;
import com.melvonix.onboard.model.Activity;
import com.melvonix.onboard.model.User;
import com.melvonix.onboard.ui.OBDBaseFragment;
import com.viewpagerindicator.LinePageIndicator;

import java.util.HashMap;
import java.util.Map;

public class JourneyFragment extends OBDBaseFragment {
    public static final String TAG = "JourneyFragment";

    /**
     * Argument key holding the start stage as a STAGE ordinal.
     */
    private static final String PARAM_CURRENT_STAGE = "PARAM_CURRENT_STAGE";

    private Activity.STAGE mCurrentStage;
    private JourneyViewPagerAdapter mJourneyViewPagerAdapter;
    private ViewPager mViewPager;
    private LinePageIndicator mPageIndicator;
    private ImageView mBackgroundImageView;
    private ImageView mSummaryBackgroundImageView;

    /**
     * Expects a valid STAGE ordinal; onCreate indexes STAGE.values() with it, so an out-of-range
     * value throws there.
     */
    public static JourneyFragment newInstance(int startStage) {
        JourneyFragment fragment = new JourneyFragment();
        Bundle args = new Bundle();
        args.putInt(PARAM_CURRENT_STAGE, startStage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCurrentStage = Activity.STAGE.values()[getArguments().getInt(PARAM_CURRENT_STAGE)];
        }
        // The child fragment manager makes the stage pages nested fragments of this one.
        mJourneyViewPagerAdapter = new JourneyViewPagerAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_journey, container, false);
        // get references to views
        mViewPager = (ViewPager) v.findViewById(R.id.journey_view_pager);
        mBackgroundImageView = (ImageView) v.findViewById(R.id.journey_stage_background);
        mSummaryBackgroundImageView = (ImageView) v.findViewById(R.id.journey_iv_summary_background);
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);

        // setup actionbar
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // A null title leaves the toolbar with no title text.
        getActivity().setTitle(null);

        // page indicator
        mPageIndicator = (LinePageIndicator) v.findViewById(R.id.indicator);

        // Hectagon mask
        DisplayMetrics metrics = mSummaryBackgroundImageView.getContext().getResources().getDisplayMetrics();
        float heightToCrop = 60;
        // Hectagon Dimension: height relative to screen width
        int height = (int) (metrics.widthPixels * 1.2053333333333334);
        // The height follows the screen width, so a 1080 px wide screen gives (int)(1080 ×
        // 1.2053333) = 1301 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(metrics.widthPixels, height);
        // The negative bottom margin pushes the image past the parent's bottom edge by the crop
        // height: 60 dp at density 3 is a -180 px margin.
        params.setMargins(0, 0, 0, (int) (-heightToCrop * metrics.density));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mSummaryBackgroundImageView.setLayoutParams(params);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // set adapter
        mViewPager.setAdapter(mJourneyViewPagerAdapter);
        // add page indicator
        mPageIndicator.setViewPager(mViewPager);
        // open on the start stage with its background
        mViewPager.setCurrentItem(mCurrentStage.ordinal());
        // The page listener is added only after this point, so selecting the start page does not
        // call onPageSelected, and the start background is set here directly. This relies on
        // mCurrentStage already being set in onCreate.
        setCurrentStage(mCurrentStage);

        // setup page change listener
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pager positions match STAGE ordinals, so the position indexes STAGE.values()
                // directly.
                setCurrentStage(Activity.STAGE.values()[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Check if application is initialized
        if (User.getCurrentUser(getActivity()) != null &&
                User.getCurrentUser(getActivity()).getJoiningDate() == null) {
            // user is loaded, but has no joiningDate
            popUpDialogMessage(
                    getString(R.string.error_dialog_message_title),
                    getString(R.string.error_no_joining_date_message)
            );
        }

        // Summary Fragment
        // Pages the pager has let go of are skipped; they refresh when they are shown again.
        for (int i = 0; i < Activity.STAGE.COUNT && User.getCurrentUser(getActivity()) != null; i++) {
            // getItem creates and caches a page for each stage on its first call, but only
            // attached pages are refreshed. The loop also stops once no current user is loaded.
            if (mJourneyViewPagerAdapter.getItem(i).isAdded()) {
                ((JourneyStageSummaryFragment) mJourneyViewPagerAdapter.getItem(i)).updateStageCompletion();
            }
        }
    }

    /**
     * Sets the current displayed stage
     *
     * @param currentStage the {@link com.melvonix.onboard.model.Activity.STAGE} to display
     */

    public void setCurrentStage(Activity.STAGE currentStage) {
        mCurrentStage = currentStage;
        // update background image
        final int backgroundResId;
        // Each named stage has its own drawable; any other stage falls back to the introduction
        // background.
        switch (mCurrentStage) {
            case EXPLORE:
                backgroundResId = R.drawable.bg_welcome_albernmurty;
                break;
            case INTRODUCTION:
                backgroundResId = R.drawable.background_introduction;
                break;
            case PORT_IN:
                backgroundResId = R.drawable.background_portinday1;
                break;
            case GET_ACTIVITED:
                backgroundResId = R.drawable.bg_getactivated_newbg;
                break;
            case GET_DIGIFIED:
                backgroundResId = R.drawable.bg_getdigified_new;
                break;
            default:
                backgroundResId = R.drawable.background_introduction;
                break;

        }
        // Fades the background out over 150 ms, swaps the drawable in the end action, then fades
        // back in over 150 ms, so a stage change takes about 300 ms. backgroundResId is final so
        // the Runnable can capture it.
        mBackgroundImageView.animate().setDuration(150).alpha(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                mBackgroundImageView.setImageResource(backgroundResId);
                mBackgroundImageView.animate().setDuration(150).alpha(1).start();
            }
        }).start();
    }

    // Adapters

    /**
     * Adapter to provide journey fragment for every user journey stage
     */
    private class JourneyViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by position; it keeps each page instance after the pager lets it go, so getItem
         * returns the same fragment for a position every time.
         */
        private Map<Integer, Fragment> mFragmentsMap;

        public JourneyViewPagerAdapter(FragmentManager fm) {
            super(fm);
            mFragmentsMap = new HashMap<Integer, Fragment>(Activity.STAGE.COUNT);
        }

        @Override
        public Fragment getItem(int position) {
            if (!mFragmentsMap.containsKey(position)) {
                mFragmentsMap.put(position, JourneyStageSummaryFragment.newInstance(position));
            }

            return mFragmentsMap.get(position);
        }

        @Override
        public int getCount() {
            // One page per stage, matching the STAGE ordinals used as positions.
            return Activity.STAGE.COUNT;
        }
    }
}
