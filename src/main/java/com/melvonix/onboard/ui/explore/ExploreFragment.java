/*
 * Shows the Explore tab: a toolbar and a list of activities read from the local database, and the
 * screens opened when those rows are tapped. onResume queries stage-0 activities, narrows them to
 * the ids the WordPress client reports when that list is non-empty, sorts them by priority, and
 * gives them to the adapter. A tap is routed by format: a single web link or video opens directly,
 * several open a comments screen, and a photo gallery opens a gallery fragment. Social icons open
 * links from string resources, with Twitter going through a chooser dialog. onCreateView must run
 * before onViewCreated and onResume, because both use the adapter it creates.
 */
package com.melvonix.onboard.ui.explore;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.melvonix.onboard.R;
import com.melvonix.onboard.api.WordpressAPI;
import com.melvonix.onboard.model.Activity;
import com.melvonix.onboard.model.DaoManager;
import com.melvonix.onboard.model.Video;
import com.melvonix.onboard.model.WebLinkUrl;
import com.melvonix.onboard.model.dao.ActivityDao;
import com.melvonix.onboard.ui.common.OBDPhotoGalleryFragment;
import com.melvonix.onboard.ui.common.OBDYoutubePlayerActivity;
import com.melvonix.onboard.ui.journey.ActivityCommentsFragment;
import com.melvonix.ui.web.APTWebViewActivity;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class ExploreFragment extends Fragment implements ExploreActivitiesAdapter.OnViewHolderClickListener {

    public static final String TAG = "ExploreFragment";
    private List<Activity> mActivities;

    private ExploreActivitiesAdapter mExploreActivitiesAdapter;

    private RecyclerView mExploreRecyclerView;

    /**
     * The arguments bundle stays empty and onCreate reads nothing from it.
     */
    public static ExploreFragment newInstance() {
        ExploreFragment fragment = new ExploreFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_explore, container, false);

        Toolbar toolbar = (Toolbar)v.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        getActivity().setTitle(R.string.tab_section_explore);

        // On the first creation mActivities is still null, so the adapter starts with only the
        // social row until onResume fills it. When the view is recreated, the previously loaded
        // list is shown first.
        mExploreActivitiesAdapter = new ExploreActivitiesAdapter(inflater, mActivities);
        mExploreRecyclerView = (RecyclerView)v.findViewById(R.id.explore_rv_activities);


        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener is set before setAdapter so that holders created during the first layout
        // already capture this fragment.
        mExploreActivitiesAdapter.setExploreViewHolderOnClickListener(this);

        mExploreRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mExploreRecyclerView.setAdapter(mExploreActivitiesAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Create query builder to get only activities at stage 0.
        QueryBuilder<Activity> activityQueryBuilder = DaoManager.getInstance().getDaoSession().getActivityDao().queryBuilder()
                .where(ActivityDao.Properties.Stage.eq(0));

        // If there is a particular set of remoteIds in wordpress, retrieve
        // only that set of activities
        if (WordpressAPI.sharedClient(getActivity()).getRemoteEntityIds(Activity.class).size() > 0) {
            List<Long> remoteIds = WordpressAPI.sharedClient(getActivity()).getRemoteEntityIds(Activity.class);
            activityQueryBuilder.where(ActivityDao.Properties.Id.in(remoteIds));
        }

        // Highest priority first, and the adapter keeps this order with the social row after it.
        activityQueryBuilder.orderDesc(ActivityDao.Properties.Priority);

        mActivities = activityQueryBuilder.list();

        mExploreActivitiesAdapter.setActivities(mActivities);
        // setActivities only swaps the backing lists, so the RecyclerView redraws only after this
        // call.
        mExploreActivitiesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityClick(Activity activity) {
        // Formats other than these three do nothing when tapped.
        switch (activity.getFormatType()) {
            case WEB_LINK:
                handleFormatWebLink(activity);
                break;
            case VIDEO:
                handleFormatVideo(activity);
                break;
            case PHOTO_GALLERY:
                handleFormatPhotoGallery(activity);
                break;
            default:
                break;
        }
    }

    private void handleFormatPhotoGallery(Activity activity) {

        // Replaces the main container and adds the gallery to the back stack, so Back returns to
        // Explore.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_container, OBDPhotoGalleryFragment.newInstance(activity.getId()))
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(OBDPhotoGalleryFragment.class.getSimpleName())
                .commit();
    }

    private void handleFormatVideo(Activity activity) {
        // Zero or null videos do nothing, one video plays directly, and more than one opens the
        // comments screen.
        if (activity.getVideoUrls() != null) {
            if (activity.getVideoUrls().size() == 1) {
                String youtubeID = OBDYoutubePlayerActivity.youtubeIdFromURL(activity.getVideoUrls().get(0).getVideoUrl());
                // A URL from which no YouTube id can be parsed makes the tap do nothing.
                if (youtubeID != null) {
                    Intent intent = new Intent(getActivity(), OBDYoutubePlayerActivity.class);
                    intent.putExtra("PARAM_YOUTUBE_ID", youtubeID);
                    intent.putExtra("PARAM_ACTIVITY_ID", activity.getId());
                    getActivity().startActivity(intent);
                }
            } else if (activity.getVideoUrls().size() > 1) {
                showItemsForActivity(activity);
            }
        }
    }

    private void handleFormatWebLink(Activity activity) {
        if (activity.getWebLinkUrls() != null) {
            // Same rule as for videos, except that a single link opens without any parsing.
            if (activity.getWebLinkUrls().size() == 1) {
                openWebLink(activity.getWebLinkUrls().get(0).getWebLinkUrl());
            } else if (activity.getWebLinkUrls().size() > 1) {
                showItemsForActivity(activity);
            }
        }
    }

    /**
     * Opens the given URL in the in-app web view activity under the "url" extra.
     */
    public void openWebLink(String URLString){
        Intent intent = new Intent();
        intent.putExtra("url", URLString);
        intent.setClass(getActivity(), APTWebViewActivity.class);
        getActivity().startActivity(intent);
    }

    @Override
    public void onFacebookClick() {

        openWebLink(getResources().getString(R.string.digi_fb_link));

    }

    @Override
    public void onInstagramClick() {

        openWebLink(getResources().getString(R.string.digi_instagram_link));

    }

    @Override
    public void onTwitterClick() {

        // Open dialog for choosing which Twitter account to open
        showChooserDialog();

    }

    @Override
    public void onYoutubeClick() {

        openWebLink(getResources().getString(R.string.digi_youtube_link));

    }


    private void showChooserDialog(){
        // Because it is not cancelable, Back and outside touches do not close the dialog; only a
        // choice or Cancel does.
        AlertDialog.Builder chooserBuilder = new AlertDialog.Builder(getActivity())
                .setTitle("Follow us on Twitter!!")
                .setCancelable(false)
                .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // Final because the item listener below reads this list when a row is chosen.
        final ArrayList<String> sources = new ArrayList<>();
        sources.add(getResources().getString(R.string.digi_twitter_digi));
        sources.add(getResources().getString(R.string.digi_twitter_digizen));

        ArrayAdapter<String> twitterAccountsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item, sources);
        chooserBuilder.setAdapter(twitterAccountsAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                // Maps the chosen row back to its link by comparing its label with the same string
                // resources, so position 0 opens the first account and position 1 the second.
                if (sources.get(position).equals(getResources().getString(R.string.digi_twitter_digi))) {

                    openWebLink(getResources().getString(R.string.digi_twitter_digi_link));

                } else if (sources.get(position).equals(getResources().getString(R.string.digi_twitter_digizen))) {

                    openWebLink(getResources().getString(R.string.digi_twitter_digizen_link));

                }

                // Closes the dialog after any choice, whether or not a link matched.
                dialog.dismiss();
            }
        });
        chooserBuilder.show();
    }

    public void showItemsForActivity(Activity activity){
        // The same tag names both the fragment and its back-stack entry.
        ActivityCommentsFragment commentsFragment = ActivityCommentsFragment.newInstance(activity.getId());
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_container, commentsFragment, "ActivityCommentFragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("ActivityCommentFragment")
                .commit();
    }
}
