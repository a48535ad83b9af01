package com.melvonix.onboard.ui.journey;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.melvonix.onboard.MainActivity;
import com.melvonix.onboard.R;
import com.melvonix.onboard.api.WordpressAPI;
import com.melvonix.onboard.model.Activity;
import com.melvonix.onboard.model.Beacon;
import com.melvonix.onboard.model.User;
import com.melvonix.onboard.ui.OBDBaseFragment;
import com.melvonix.onboard.ui.common.OBDPhotoGalleryFragment;
import com.melvonix.onboard.ui.common.OBDWebViewFragment;
import com.melvonix.onboard.ui.common.OBDYoutubePlayerActivity;
import com.melvonix.onboard.util.OBDBeaconManager;
import com.melvonix.util.mediapicker.APTMediaPicker;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Fragment that shows all the activities for the supplied stage.
 * Use the {@link StageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StageFragment extends OBDBaseFragment {
    public static final String TAG = "StageFragment";
    private static final String PARAM_CURRENT_STAGE = "PARAM_CURRENT_STAGE";

    private Activity.STAGE mCurrentStage;
    private List<Activity> mActivities;
    private StageActivitiesAdapter mStageActivitiesAdapter;
    private RecyclerView mActivitiesRecyclerView;
    private Activity mLastExpanded;
    private AlertDialog mCurrentActivityAlertDialog;
    private ProgressDialog mProgressDialog;


    /**
     * The framework needs this no-argument constructor to recreate the fragment, so state has to
     * come through newInstance arguments.
     */
    public StageFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment StageFragment.
     */
    public static StageFragment newInstance(int stage) {
        // The stage is kept in the arguments bundle, so it survives when the framework recreates
        // the fragment.
        StageFragment fragment = new StageFragment();
        Bundle args = new Bundle();
        args.putInt(PARAM_CURRENT_STAGE, stage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The stored int is used as an ordinal into STAGE.values(). A value outside that range
            // throws here. Without arguments, mCurrentStage stays null and onCreateView fails when
            // it reads the title.
            mCurrentStage = Activity.STAGE.values()[getArguments().getInt(PARAM_CURRENT_STAGE)];
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_stage, container, false);
        // This replaces the host's action bar on every view creation, and it requires the host to
        // be an AppCompatActivity.
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        getActivity().setTitle(getActivity().getResources().getString(mCurrentStage.getTitleResourceId()));
        // Removing the shadow is done only on Lollipop and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(0);
        }
        // On the first creation mActivities is still null, because the list is only loaded in
        // onViewCreated. On later view creations the previously loaded list is passed in.
        mStageActivitiesAdapter = new StageActivitiesAdapter(inflater, mActivities);
        mActivitiesRecyclerView = (RecyclerView) v.findViewById(R.id.stage_rv_activities);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Setup recycler view
        mActivitiesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mActivitiesRecyclerView.setAdapter(mStageActivitiesAdapter);
        //noinspection unchecked
        mActivities = mCurrentStage.getActivities(getActivity());
        // The adapter is attached first and fed its data afterwards through setActivities.
        mStageActivitiesAdapter.setActivities(mActivities);
        mStageActivitiesAdapter.setViewHolderClickListener(new StageActivitiesAdapter.OnViewHolderClickListener() {
            @Override
            public void onActivityClick(Activity activity) {
                expandOrPerformActivity(activity);
            }

            @Override
            public void onCommentClick(Activity activity) {
                showCommentsForActivity(activity);
            }

            @Override
            public void onStageStatusClick(Activity activity) {
                Log.d("Due date", "clicked");
                showAlertDialogForActivity(activity);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back expands the last expanded row again.
        if (mLastExpanded != null) {
            mStageActivitiesAdapter.expandActivity(mLastExpanded);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This closes the check-in progress dialog when the fragment pauses. The check-in
        // callbacks may still call dismiss on it later.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check if activity result originates from media picker
        if (APTMediaPicker.getInstance(getActivity()).isMediaPickerRequest(requestCode)) {
            APTMediaPicker.getInstance(getActivity())
                    .finishMediaPickerActivity(requestCode, resultCode, data);
        }
    }

    /**
     * Open a webview screen with the specified url in the journey container.
     *
     * @param URLString URL string of the web page
     */
    public void openWebLink(@Nullable String URLString) {
        // A null URL does nothing.
        if (URLString != null) {
            OBDWebViewFragment webViewFragment = OBDWebViewFragment.newInstance(URLString);
            //Add web view screen in the same container
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, webViewFragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(webViewFragment.getClass().getSimpleName()).commit();
        }
    }

    /**
     * Expand or start activity if this is the second tap
     *
     * @param activity Activity object
     */
    public void expandOrPerformActivity(Activity activity) {
        // This compares by reference, so an equal but distinct Activity object counts as a first
        // tap and only expands.
        if (mStageActivitiesAdapter.getExpandedActivity() != activity) {
            //First tap, so expand
            mLastExpanded = activity;
            mStageActivitiesAdapter.expandActivity(activity);
        }
        else {
            //Time to take action
            switch (activity.getFormatType()) {
                case FORM:
                    handleFormatForm(activity);
                    break;
                case WEB_LINK:
                    handleFormatWebLink(activity);
                    break;
                case VIDEO:
                    handleFormatVideo(activity);
                    break;
                case CAMERA:
                    handleFormatCamera(activity);
                    break;
                case TEXT_AND_PHOTO:
                    handleFormatTextAndPhoto(activity);
                    break;
                case PHOTO_GALLERY:
                    handleFormatPhotoGallery(activity);
                    break;
                case CHECK_IN:
                    handleFormatCheckIn(activity);
                    break;
                case COMMENT:
                    handleFormatComment(activity);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Show the comments view for the specified activity
     *
     * @param activity Activity object
     */
    public void showCommentsForActivity(Activity activity) {
        ActivityCommentsFragment commentsFragment =
                ActivityCommentsFragment.newInstance(activity.getId());
        // The same name serves as both the fragment tag and the back stack entry name.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, commentsFragment, "ActivityCommentFragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("ActivityCommentFragment").commit();
    }

    /**
     * Show an alert dialog describing the status of the activity
     *
     * @param activity Activity object
     */
    private void showAlertDialogForActivity(Activity activity) {


        // Completed activities get an information dialog only, with no skip option.
        if (activity.getUserProgress() == Activity.COMPLETION.COMPLETED.progressBaseline()) { //If activity is already completed
            createCompulsoryActivityAlertDialog(getString(R.string.dialog_completed_activity_title),
                    getString(R.string.dialog_completed_activity_message));

            // Process all compulsory activities
        } else if (activity.getIsRequired() != null && activity.getIsRequired()) {

            if (activity.getDayCount() != null) {

                // The due date is the joining date plus dayCount whole days. The 24L makes the
                // product long; in int it would overflow past about 24 days. For example, dayCount
                // 30 gives 30 * 86,400,000 = 2,592,000,000 ms, which is above the int maximum of
                // 2,147,483,647.
                Date dueDate = new Date(User.getCurrentUser(getActivity()).getJoiningDate().getTime()
                        + (activity.getDayCount() * 24L * 60 * 60 * 1000));

                if (dueDate.after(new Date(System.currentTimeMillis()))) {

                    // This truncates toward zero, so 36 hours left gives 1 day, and anything under
                    // 24 hours gives 0 even though the due date is still ahead.
                    int dayDifference = (int) ((dueDate.getTime() - System.currentTimeMillis()) / (1000 * 60 * 60 * 24));
                    createCompulsoryActivityAlertDialog(getString(R.string.dialog_activity_due_approaching_title, dayDifference),
                            getString(R.string.dialog_compulsory_activity_incomplete_message, dayDifference));
                } else {
                    createCompulsoryActivityAlertDialog(getString(R.string.dialog_compulsory_activity_overdue_title),
                            getString(R.string.dialog_compulsory_activity_incomplete_message));
                }
            } else {
                createCompulsoryActivityAlertDialog(getString(R.string.dialog_compulsory_activity_no_due_title),
                        getString(R.string.dialog_compulsory_activity_incomplete_message));
            }

            // Process all Non Compulsory Activity
        } else if (activity.getIsRequired() != null && !activity.getIsRequired()) {

            if (activity.getDayCount() != null) {

                Date dueDate = new Date(User.getCurrentUser(getActivity()).getJoiningDate().getTime()
                        + (activity.getDayCount() * 24L * 60 * 60 * 1000));

                if (dueDate.after(new Date(System.currentTimeMillis()))) {
                    int dayDifference = (int) ((dueDate.getTime() - System.currentTimeMillis()) / (1000 * 60 * 60 * 24));
                    createNonCompulsoryActivityAlertDialog(getString(R.string.dialog_activity_due_approaching_title, dayDifference),
                            getString(R.string.dialog_non_compulsory_activity_skip_message), activity);
                } else {
                    createNonCompulsoryActivityAlertDialog(getString(R.string.dialog_non_compulsory_activity_skip_title),
                            getString(R.string.dialog_non_compulsory_activity_overdue_message), activity);
                }
            } else {
                createNonCompulsoryActivityAlertDialog(getString(R.string.dialog_non_compulsory_activity_skip_title),
                        getString(R.string.dialog_non_compulsory_activity_skip_message), activity);
            }


            // Process all other Non Required Activity
        } else {

            // This branch is reached only when getIsRequired() is null. It shows the optional
            // dialog, but its overdue case reuses the skip message rather than the overdue one.
            if (activity.getDayCount() != null) {

                Date dueDate = new Date(User.getCurrentUser(getActivity()).getJoiningDate().getTime()
                        + (activity.getDayCount() * 24L * 60 * 60 * 1000));

                if (dueDate.after(new Date(System.currentTimeMillis()))) {
                    int dayDifference = (int) ((dueDate.getTime() - System.currentTimeMillis()) / (1000 * 60 * 60 * 24));
                    createNonCompulsoryActivityAlertDialog(getString(R.string.dialog_activity_due_approaching_title, dayDifference),
                            getString(R.string.dialog_non_compulsory_activity_skip_message), activity);
                } else {
                    createNonCompulsoryActivityAlertDialog(getString(R.string.dialog_non_compulsory_activity_skip_title),
                            getString(R.string.dialog_non_compulsory_activity_skip_message), activity);
                }
            } else {
                createNonCompulsoryActivityAlertDialog(getString(R.string.dialog_non_compulsory_activity_skip_title),
                        getString(R.string.dialog_non_compulsory_activity_skip_message), activity);
            }

        }

    }

    private void createCompulsoryActivityAlertDialog(String title, String message) {

        // The button handler dismisses through the field, so it closes whichever dialog was shown
        // most recently.
        mCurrentActivityAlertDialog = new AlertDialog.Builder(getActivity()).setCancelable(false)
                .setTitle(title).setMessage(message)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCurrentActivityAlertDialog.dismiss();

                    }
                }).show();

    }

    private void createNonCompulsoryActivityAlertDialog(String title, String message,
                                                        final Activity activity) {

        mCurrentActivityAlertDialog = new AlertDialog.Builder(getActivity()).setCancelable(false)
                .setTitle(title).setMessage(message)
                .setNegativeButton(getString(R.string.cancel_button_title), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        mCurrentActivityAlertDialog.dismiss();

                    }
                })
                .setPositiveButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming the optional dialog marks the activity complete only in the
                        // local model and then redraws the list.
                        activity.setBaseline(Activity.COMPLETION.COMPLETED);
                        mStageActivitiesAdapter.notifyDataSetChanged();

                    }
                }).show();
    }

    /**
     * Mark an activity as complete. This will update the adapter
     * @param activity Activity object
     */
    private void markAsComplete(Activity activity) {
        // This changes only the local model and redraws every row. No server call is made here.
        activity.setBaseline(Activity.COMPLETION.COMPLETED);
        mStageActivitiesAdapter.notifyDataSetChanged();
    }

    /**
     * Handles the behaviour specified for FORM format.
     * In this case, opens the form in a web view screen.
     * @param activity Activity object
     */
    public void handleFormatForm(Activity activity) {
        // A null or empty form URL does nothing.
        if (activity.getFormUrl() != null && activity.getFormUrl().length() > 0) {
            OBDWebViewFragment webViewFragment = OBDWebViewFragment.newInstance(activity);
            //Add web view screen in the same container
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, webViewFragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(webViewFragment.getClass().getSimpleName()).commit();
        }
    }

    /**
     * Handles the behaviour specified for WEB_LINK format.
     * In this case, opens the link, or the comments view if there are several links.
     * @param activity Activity object
     */
    public void handleFormatWebLink(Activity activity) {
        if (activity.getWebLinkUrls() != null) {
            // With exactly one link, the page is opened and the activity is marked complete at
            // once. With zero links nothing happens.
            if (activity.getWebLinkUrls().size() == 1) {
                openWebLink(activity.getWebLinkUrls().get(0).getWebLinkUrl()); //Open the only link
                markAsComplete(activity);
            }
            else if (activity.getWebLinkUrls().size() > 1) {
                //Open comments view
                showCommentsForActivity(activity);
            }
        }
    }

    /**
     * Handles the behaviour specified for VIDEO format.
     * In this case, plays the video, or opens the comments view if there are several videos.
     * @param activity Activity object
     */
    public void handleFormatVideo(Activity activity) {
        if (activity.getVideoUrls() != null) {
            if (activity.getVideoUrls().size() == 1) {
                //Parse URL to get the video id
                String youtubeID = OBDYoutubePlayerActivity.youtubeIdFromURL(activity.getVideoUrls().get(0).getVideoUrl());
                // If no YouTube id can be parsed from the URL, nothing is opened and the activity
                // stays incomplete.
                if (youtubeID != null) {
                    Intent intent = new Intent(getActivity(), OBDYoutubePlayerActivity.class);
                    intent.putExtra("PARAM_YOUTUBE_ID", youtubeID);
                    intent.putExtra("PARAM_ACTIVITY_ID", activity.getId());
                    getActivity().startActivity(intent); //Open youtube player screen
                    // Completion is recorded as soon as the player is started, not when playback
                    // ends.
                    markAsComplete(activity);
                }
            }
            else if (activity.getVideoUrls().size() > 1) {
                //Open comments view
                showCommentsForActivity(activity);
            }
        }
    }

    /**
     * Handles the behaviour specified for TEXT_AND_PHOTO format.
     * In this case, shows a fragment to get user text and photo input.
     * @param activity Activity object
     */
    public void handleFormatTextAndPhoto(Activity activity) {
        //Open comments view
        showCommentsForActivity(activity);
        // Opening the comments view is enough to count this activity as complete.
        markAsComplete(activity);
    }

    /**
     * Handles the behaviour specified for CAMERA format.
     * In this case, user selects a picture from gallery or camera.
     * @param activity Activity object
     */
    public void handleFormatCamera(Activity activity) {
        /* ************************
         * APTMediaPicker listener
        **************************/
        APTMediaPicker.OnMediaSelectListener mediaSelectListener = new APTMediaPicker.OnMediaSelectListener() {
            @Override
            public void onMediaSelect(File file, String mimeType) {

                final ProgressDialog dialog = ProgressDialog.show(getActivity(), "",
                        getResources().getString(R.string.uploading), true, false);
                dialog.show();
                // The comment posted with the photo is just the current date's toString().
                String commentText = new Date().toString();
                User currentUser = User.getCurrentUser(getActivity());
                // Every occurrence of "JPEG_" anywhere in the absolute path is replaced, including
                // in directory names. For example, ".../JPEG_123.jpg" becomes
                // ".../First_Last_123.jpg", using the current user's names.
                File renamedFile = new File(file.getAbsolutePath().replace("JPEG_", currentUser.getFirstName() +
                        "_" + currentUser.getLastName() + "_"));
                // If renameTo fails, the original file is uploaded under its old name.
                File uploadFile = file.renameTo(renamedFile) ? renamedFile : file;
                WordpressAPI.sharedClient().postCommentForActivity(activity, commentText, uploadFile, mimeType,
                        new WordpressAPI.OnPostCommentCompleteListener() {
                            @Override
                            public void onComplete(boolean success, Exception apiError) {
                                // The activity is marked complete only after the server reports
                                // success. On failure the dialog closes and the API error text is
                                // shown.
                                if (success) {
                                    activity.setBaseline(Activity.COMPLETION.COMPLETED);
                                    mStageActivitiesAdapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                }else{
                                    dialog.dismiss();
                                    popUpDialogMessage("Error", apiError.getMessage());
                                }
                            }
                        });
            }
            @Override
            public void onError(boolean userCancelled, Exception exception) {
                // When the user cancels the picker, nothing is shown.
                if (!userCancelled) {
                    //If user did not cancel the selection, show error
                    showSimpleAlertDialog(R.string.error_dialog_message_title,
                            R.string.media_retrieval_error);
                }
            }
        }; //End of media select listener

        /* ************************
         * Media source selection
        **************************/
        //Define the options for media selection
        final ArrayAdapter<String> sourcesAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.select_dialog_item,
                new String[]{getResources().getString(R.string.media_source_photo_camera),
                        getResources().getString(R.string.media_source_photo_gallery)});
        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(R.string.media_source_select)
                .setAdapter(sourcesAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The source is decided by comparing the chosen label with the camera
                        // label. Any other choice opens the gallery.
                        if (sourcesAdapter.getItem(which).equalsIgnoreCase
                                (getResources().getString(R.string.media_source_photo_camera))) {
                            //Open APTMediaPicker screen for camera input of max size 1MB
                            APTMediaPicker.getInstance(getActivity())
                                    .startCameraIntentFromFragment(StageFragment.this, 1048576, mediaSelectListener);
                        } else {
                            //Open APTMediaPicker screen for gallery input of max size 1MB
                            APTMediaPicker.getInstance(getActivity())
                                    .startSavedMediaIntentFromFragment(StageFragment.this, 1048576, mediaSelectListener);
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel_button_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Handles the behaviour specified for PHOTO_GALLERY format.
     * In this case, shows a photo gallery of pictures.
     * @param activity Activity object
     */
    public void handleFormatPhotoGallery(Activity activity) {

        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, OBDPhotoGalleryFragment.newInstance(activity.getId()))
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(OBDPhotoGalleryFragment.class.getSimpleName()).commit();
        // Opening the gallery is enough to count this activity as complete.
        markAsComplete(activity);
    }

    /**
     * Handles the behaviour specified for CHECK_IN format.
     * In this case, user checks in to the specified venue or shows the comment view
     * @param activity Activity object
     */
    public void handleFormatCheckIn(Activity activity) {

        Log.d(TAG, "Check in to beacons: " + activity.getCheckinVenues());
        // With a null or empty venue list nothing happens and no progress dialog is shown. With
        // more than one venue the comments view opens instead.
        if (activity.getCheckinVenues() != null && activity.getCheckinVenues().size() != 0) {

            if (activity.getCheckinVenues().size() == 1) {

                // Use existing beacon
                Beacon venue = activity.getCheckinVenues().get(0);
                // The dialog is kept in a field so that onPause can dismiss it. Every path below
                // dismisses it too: a binding failure and both check-in callbacks.
                mProgressDialog = ProgressDialog.show(getActivity(), getActivity().getResources().getString(R.string.activity_check_in),
                        getActivity().getResources().getString(R.string.activity_check_in_progress), true, false);

                // Only a venue type equal to "ibeacon", ignoring case, uses beacon check-in. Every
                // other type falls through to GPS check-in.
                if (venue.getVenueType().equalsIgnoreCase("ibeacon")) {

                    // This cast means the beacon check-in path works only while the fragment is
                    // hosted by MainActivity.
                    if (!OBDBeaconManager.getBeaconManager(getActivity()).bindWithBeaconManagerService(((MainActivity) getActivity())
                            .getBeaconManager())) {
                        mProgressDialog.dismiss();
                        showSimpleAlertDialog(R.string.generic_error_title,
                                R.string.error_beacon_manager_binding_failed);
                    } else {
                        OBDBeaconManager.getBeaconManager(getActivity()).ibeaconCheckIn(venue, new OBDBeaconManager.OnBeaconCheckInCompleteListener() {
                            @Override
                            public void onCheckInComplete(boolean success, Exception exception) {
                                mProgressDialog.dismiss();
                                // A screen left meanwhile shows no dialog, but a check-in that
                                // succeeded still counts.
                                if (!isAdded()) {
                                    if (success) markAsComplete(activity);
                                    return;
                                }

                                if (success) {

                                    showSimpleAlertDialog(R.string.activity_check_in,
                                            R.string.activity_check_in_success);

                                    //Mark activity as complete
                                    markAsComplete(activity);

                                } else {
                                    // The title is chosen by comparing the error text with the
                                    // localized distance string, so both must stay identical for
                                    // the alert title to be used.
                                    if (exception.getMessage().equalsIgnoreCase(getString(R.string.activity_check_in_distance_too_far))) {
                                        showSimpleAlertDialog(getResources().getString(R.string.alert_title), exception.getMessage());
                                    } else {
                                        showSimpleAlertDialog(getResources().getString(R.string.generic_error_title), exception.getMessage());
                                    }
                                }
                            }
                        });
                    }
                } else {

                    OBDBeaconManager.getBeaconManager(getActivity()).gpsCheckIn(venue, new OBDBeaconManager.OnBeaconCheckInCompleteListener() {
                        @Override
                        public void onCheckInComplete(boolean success, Exception exception) {
                            mProgressDialog.dismiss();
                            // A screen left meanwhile shows no dialog, but a check-in that
                            // succeeded still counts.
                            if (!isAdded()) {
                                if (success) markAsComplete(activity);
                                return;
                            }

                            if (success) {

                                markAsComplete(activity);

                                showSimpleAlertDialog(R.string.activity_check_in,
                                        R.string.activity_check_in_success);

                            } else {

                                // This is the same title choice as the beacon path, based on the
                                // error message text.
                                if (exception.getMessage().equalsIgnoreCase(getString(R.string.activity_check_in_distance_too_far))) {
                                    showSimpleAlertDialog(getResources().getString(R.string.alert_title), exception.getMessage());
                                } else {
                                    showSimpleAlertDialog(getResources().getString(R.string.generic_error_title), exception.getMessage());
                                }

                            }
                        }
                    });

                }


            } else if (activity.getCheckinVenues().size() > 1) {
                //Open comments view
                showCommentsForActivity(activity);
            }

        }


    }

    /**
     * Handles the behaviour specified for COMMENT format.
     * In this case, shows the comment view
     * @param activity Activity object
     */
    public void handleFormatComment(Activity activity) {
        //Open comments view
        showCommentsForActivity(activity);
    }

    /**
     * Convenience method to show a simple alert dialog with a dismiss button
     *
     * @param messageId String Id of the message view to show on the dialog
     * @param titleId   String Id of the title view to show on the dialog
     */

    private void showSimpleAlertDialog(@StringRes int titleId, @StringRes int messageId) {
        new AlertDialog.Builder(getActivity()).setCancelable(false)
                .setTitle(titleId).setMessage(messageId)
                .setNegativeButton(R.string.action_dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }


    /**
     * Convenience method to show a simple alert dialog with a dismiss button
     *
     * @param message String message to show on the dialog
     * @param title   String title to show on the dialog
     */
    private void showSimpleAlertDialog(String title, String message) {
        new AlertDialog.Builder(getActivity()).setCancelable(false)
                .setTitle(title).setMessage(message)
                .setNegativeButton(R.string.action_dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

}
