/*
 * Shows one stored activity record, loaded by the id in the fragment arguments, with its feature
 * image and a list of comments fetched through WordpressAPI. Tapping the image picks a handler by
 * the activity's format type: a form, a single web link, a single video, a camera or gallery
 * upload, a photo gallery or a single-venue check-in. The list adapter's item clicks come back
 * here too. Each handler either opens a screen with a fragment transaction or starts an
 * asynchronous call. Completion is recorded by setting the activity's baseline to COMPLETED.
 * mActivity is set in onCreate and read by every later step, so the fragment has to be built
 * through newInstance; loadComments refills the adapter after the first load and after each
 * successful post.
 */
package com.melvonix.onboard.ui.journey;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvonix.network.volley.APTVolleyImageUtils;
import com.melvonix.onboard.MainActivity;
import com.melvonix.onboard.R;
import com.melvonix.onboard.api.WordpressAPI;
import com.melvonix.onboard.model.Activity;
import com.melvonix.onboard.model.Beacon;
import com.melvonix.onboard.model.Comment;
import com.melvonix.onboard.model.DaoManager;
import com.melvonix.onboard.model.User;
import com.melvonix.onboard.model.Video;
import com.melvonix.onboard.model.WebLinkUrl;
import com.melvonix.onboard.ui.OBDBaseFragment;
import com.melvonix.onboard.ui.common.OBDPhotoFragment;
import com.melvonix.onboard.ui.common.OBDPhotoGalleryFragment;
import com.melvonix.onboard.ui.common.OBDWebViewFragment;
import com.melvonix.onboard.ui.common.OBDYoutubePlayerActivity;
import com.melvonix.onboard.ui.explore.ActivityArrayItemViewHolder;
import com.melvonix.onboard.util.OBDBeaconManager;
import com.melvonix.util.mediapicker.APTMediaPicker;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Implements the view holder click listener so that video, web link and beacon items tapped in the
 * comments adapter are handled by this fragment.
 */
public class ActivityCommentsFragment extends OBDBaseFragment implements ActivityArrayItemViewHolder.OnViewHolderClickListener {
    public static final String TAG = "ActivityCommentFragment";
    /**
     * Bundle key under which newInstance stores the activity id and onCreate reads it back.
     */
    public static final String PARAM_ACTIVITY_ID = "PARAM_ACTIVITY_ID";

    /**
     * Holds the progress dialog opened by onBeaconClick, so that onPause can dismiss it if the
     * check-in is still running.
     */
    private Dialog mDialog;
    /**
     * Progress dialog used only by handleFormatCheckIn; it is kept apart from mDialog.
     */
    private ProgressDialog mProgressDialog;
    private Activity mActivity;
    /**
     * Null until the first successful loadComments, so the adapter starts out holding null.
     */
    private List<Comment> mComments;
    private RecyclerView mCommentsRecyclerView;
    private LinearLayout mCommentsLinearLayout;
    private ActivityCommentsAdapter mActivityCommentsAdapter;
    private EditText mCommentEditText;
    private Button mSubmitButton;
    private ImageView mPlayIndicator;
    private ImageView mFeatureImageView;

    public ActivityCommentsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment.
     */
    public static ActivityCommentsFragment newInstance(Long activityId) {
        // The id goes into the arguments bundle, which the framework keeps when it recreates the
        // fragment; onCreate reads it from there.
        ActivityCommentsFragment fragment = new ActivityCommentsFragment();
        Bundle args = new Bundle();
        args.putLong(PARAM_ACTIVITY_ID, activityId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Long activityId = getArguments().getLong(PARAM_ACTIVITY_ID);
            // Loads the activity row from the local DAO session; every view setup after this reads
            // the resulting object.
            mActivity = DaoManager.getInstance(getActivity()).getDaoSession().getActivityDao().load(activityId);
        }

        // The adapter is created here rather than in onCreateView, so the same instance survives
        // view recreation; it gets its comments later through setComments.
        mActivityCommentsAdapter = new ActivityCommentsAdapter(getActivity(), mActivity, mComments);
        mActivityCommentsAdapter.setOnViewHolderClickListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_activity_comments, container, false);
        // The cast requires the host to be an AppCompatActivity, because this toolbar becomes the
        // host's support action bar.
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) v.findViewById(R.id.collapsing_toolbar_layout);
        collapsingToolbarLayout.setTitle(mActivity.getTitle());

        mFeatureImageView = (ImageView) v.findViewById(R.id.activitycomments_iv_feature);
        mPlayIndicator = (ImageView) v.findViewById(R.id.activitycomments_iv_play_indicator);
        mCommentsRecyclerView = (RecyclerView) v.findViewById(R.id.activitycomments_rv_comments);
        mCommentsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mCommentsLinearLayout = (LinearLayout) v.findViewById(R.id.activitycomments_ll_comments);
        mCommentEditText = (EditText) v.findViewById(R.id.activitycomments_et_comment);
        mSubmitButton = (Button) v.findViewById(R.id.activitycomments_btn_submit);

        // Only the comments section is hidden for explore-stage activities; onViewCreated still
        // attaches the adapter and loads comments.
        if (mActivity.getStageType() == Activity.STAGE.EXPLORE) {
            // Comments are hidden for explore stage activities
            mCommentsLinearLayout.setVisibility(View.GONE);
        }

        // Raises the container that holds the comment box and submit button;
        // ViewCompat.setElevation takes pixels, so this is 3 px, not 3 dp.
        ViewCompat.setElevation((View) mCommentEditText.getParent(), 3);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A user-uploaded image guid takes priority over the activity's featured image; both use
        // the placeholder that belongs to the format type.
        if (mActivity.getUserImageGuid() != null) {
            APTVolleyImageUtils.setImage((mActivity.getUserImageGuid()), mFeatureImageView, mActivity.getFormatType().getPlaceholderResourceId());
        } else {
            APTVolleyImageUtils.setImage((mActivity.getFeaturedImage()), mFeatureImageView, mActivity.getFormatType().getPlaceholderResourceId());
        }

        mFeatureImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Web link, video and check-in formats act only when their list has exactly one
                // entry; with zero or several entries, tapping the image does nothing. Formats
                // with no case here, such as COMMENT, also do nothing.
                switch (mActivity.getFormatType()) {

                    case FORM:
                        handleFormatForm(mActivity);

                        break;

                    case WEB_LINK:
                        if (mActivity.getWebLinkUrls().size() == 1) {
                            handleFormatWebLink(mActivity);
                        }
                        break;

                    case VIDEO:
                        if (mActivity.getVideoUrls().size() == 1) {
                            handleFormatVideo(mActivity);
                        }
                        break;

                    case CAMERA:
                        handleFormatCamera(mActivity);
                        break;

                    case PHOTO_GALLERY:
                        handleFormatPhotoGallery(mActivity);
                        break;

                    case CHECK_IN:
                        if (mActivity.getCheckinVenues().size() == 1) {
                            handleFormatCheckIn(mActivity);
                        }
                        break;

                    default:
                        break;

                }

            }
        });

        // The adapter is attached before loadComments, so the asynchronous result lands in the
        // list that is already on screen.
        mCommentsRecyclerView.setAdapter(mActivityCommentsAdapter);
        loadComments();

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored; text made only of whitespace is still posted.
                if (mCommentEditText.getText().toString().length() > 0) {
                    WordpressAPI.sharedClient().postCommentForActivity(mActivity, mCommentEditText.getText().toString(), new WordpressAPI.OnPostCommentCompleteListener() {
                        @Override
                        public void onComplete(boolean success, Exception apiError) {
                            // When posting fails nothing is shown, and the typed text stays in the
                            // box for another try.
                            if (success) {
                                // Posting a text comment counts as completion only for
                                // COMMENT-format activities.
                                if (mActivity.getFormatType() == Activity.FORMAT.COMMENT) {
                                    mActivity.setBaseline(Activity.COMPLETION.COMPLETED);
                                }
                                // The whole list is fetched again from the server instead of
                                // appending the new comment locally; the box is cleared only after
                                // a successful post.
                                loadComments();
                                mCommentEditText.setText("");
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the check-in progress dialog when the fragment pauses, so it does not stay
        // attached after the fragment has paused.
        if (mDialog != null) mDialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The media picker was started from this fragment in handleFormatCamera, so its camera or
        // gallery result arrives here; it is passed on only when the request code belongs to the
        // picker.
        if (APTMediaPicker.getInstance(getActivity()).isMediaPickerRequest(requestCode))
            APTMediaPicker.getInstance(getActivity()).finishMediaPickerActivity(requestCode, resultCode, data);
    }

    /**
     * Fetches the comments asynchronously. On error it only logs, and the list on screen stays as
     * it was; on success it replaces mComments and passes the new list to the adapter.
     */
    public void loadComments() {
        // load all comments for activity
        WordpressAPI.sharedClient(getActivity()).getCommentsForActivity(mActivity, new WordpressAPI.OnGetCommentsCompleteListener() {
            @Override
            public void onComplete(List<Comment> comments, Exception apiError) {
                if (apiError != null) {
                    Log.d(TAG, "API Error while refreshing comments: " + apiError.getLocalizedMessage());
                } else {

                    mComments = comments;
                    mActivityCommentsAdapter.setComments(mComments);
                }
            }
        });
    }

    @Override
    public void onVideoItemClick(Video video) {
        // Opens the YouTube player for an adapter video item. A URL that yields no YouTube id is
        // ignored, and unlike handleFormatVideo this path does not mark the activity complete.
        String youtubeID = OBDYoutubePlayerActivity.youtubeIdFromURL(video.getVideoUrl());
        if (youtubeID != null) {
            Intent intent = new Intent(getActivity(), OBDYoutubePlayerActivity.class);
            intent.putExtra("PARAM_YOUTUBE_ID", youtubeID);
            intent.putExtra("PARAM_ACTIVITY_ID", mActivity.getId());
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onWebLinkUrlClick(WebLinkUrl webLinkUrl) {
        // Goes through openWebLink, which also marks mActivity complete.
        openWebLink(webLinkUrl.getWebLinkUrl());
    }

    @Override
    public void onBeaconClick(final Beacon venue) {
        // The progress dialog is indeterminate and cannot be cancelled; it is stored in mDialog so
        // the callbacks below and onPause can dismiss it.
        mDialog = ProgressDialog.show(getActivity(), getActivity().getResources().getString(R.string.activity_check_in),
                getActivity().getResources().getString(R.string.activity_check_in_progress), true, false);

        // The venue type is compared without regard to case; any type other than "ibeacon" takes
        // the GPS branch.
        if (venue.getVenueType().equalsIgnoreCase("ibeacon")) {
            //It's iBeacon venue
            if (!OBDBeaconManager.getBeaconManager(getActivity()).bindWithBeaconManagerService(((MainActivity) getActivity()).getBeaconManager())) {
                mDialog.dismiss();
                showSimpleAlertDialog(R.string.generic_error_title, R.string.error_beacon_manager_binding_failed);
            } else {
                OBDBeaconManager.getBeaconManager(getActivity()).ibeaconCheckIn(venue, new OBDBeaconManager.OnBeaconCheckInCompleteListener() {
                    @Override
                    public void onCheckInComplete(boolean success, Exception exception) {
                        mDialog.dismiss();
                        if (success) {
                            // On success the activity is marked complete before any dialog is
                            // shown.
                            mActivity.setBaseline(Activity.COMPLETION.COMPLETED);

                            String title = venue.getVenueName() + " Check In";
                            String message = venue.getMessage();
                            // A null or empty venue message is replaced by a generated one, for
                            // example "You have successfully checked in to Hall A" for a venue
                            // named Hall A.
                            if ((message == null) || (message.length() == 0)) {
                                message = "You have successfully checked in to " + venue.getVenueName();
                            }

                            // The alert offers a "View" button only when the venue has a success
                            // image; the button opens that image through showGalleryForVenue.
                            if (venue.getSuccessImage() == null || venue.getSuccessImage().isEmpty())
                                showSimpleAlertDialog(title, message);
                            else {
                                new AlertDialog.Builder(getActivity())
                                        .setCancelable(false)
                                        .setTitle(title)
                                        .setMessage(message)
                                        .setNegativeButton(R.string.action_dismiss, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .setPositiveButton("View", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                showGalleryForVenue(venue);
                                            }
                                        })
                                        .show();
                            }
                        } else if (exception.getMessage().equalsIgnoreCase(getString(R.string.activity_check_in_distance_too_far)))
                            showSimpleAlertDialog(getResources().getString(R.string.alert_title), exception.getMessage());
                        else
                            showSimpleAlertDialog(getResources().getString(R.string.generic_error_title), exception.getMessage());
                    }
                });
            }
        } else {
            //It's GPS venue
            OBDBeaconManager.getBeaconManager(getActivity()).gpsCheckIn(venue, new OBDBeaconManager.OnBeaconCheckInCompleteListener() {
                // In the GPS branch every failure, including distance, is shown under the generic
                // error title, and success shows the fixed success string instead of the venue's
                // message.
                @Override
                public void onCheckInComplete(boolean success, Exception exception) {
                    mDialog.dismiss();
                    if (success) {
                        mActivity.setBaseline(Activity.COMPLETION.COMPLETED);
                        showSimpleAlertDialog(R.string.activity_check_in, R.string.activity_check_in_success);
                    } else
                        showSimpleAlertDialog(getResources().getString(R.string.generic_error_title), exception.getMessage());
                }
            });
        }
    }

    /**
     * Pushes a full-screen photo fragment with the venue's success image and name onto the back
     * stack; with no image it does nothing.
     */
    public void showGalleryForVenue(Beacon beacon) {

        if ((beacon.getSuccessImage() != null) && (beacon.getSuccessImage().length() != 0)) {
            OBDPhotoFragment photoFragment = OBDPhotoFragment.newInstance(beacon.getSuccessImage(), beacon.getVenueName());
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_container, photoFragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack("OBDPhotoFragment")
                    .commit();
        }
    }

    /**
     * A null URL does nothing. Otherwise it opens the link in a web view on the back stack and
     * marks mActivity complete, not an activity passed in by the caller.
     */
    public void openWebLink(String URLString) {
        if (URLString != null) {
            OBDWebViewFragment webViewFragment = OBDWebViewFragment.newInstance(URLString);

            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_container, webViewFragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(webViewFragment.getClass().getSimpleName())
                    .commit();

            markAsComplete(mActivity);
        }
    }

    /**
     * Builds a non-cancellable alert from string resource ids, with a single dismiss button.
     */
    private void showSimpleAlertDialog(@StringRes int titleId, @StringRes int messageId) {
        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(titleId)
                .setMessage(messageId)
                .setNegativeButton(R.string.action_dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Same dialog as the resource-id overload, for titles and messages that are built at run time
     * or come from exceptions.
     */
    private void showSimpleAlertDialog(String title, String message) {
        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.action_dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Sets the baseline on the given object only; the handlers record completion through this or
     * by calling setBaseline directly.
     */
    private void markAsComplete(Activity activity) {
        activity.setBaseline(Activity.COMPLETION.COMPLETED);
    }

    /**
     * Opens a web view built from the whole activity only when its form URL is non-null and
     * non-empty; opening the form does not mark the activity complete here.
     */
    public void handleFormatForm(Activity activity) {
        if (activity.getFormUrl() != null && activity.getFormUrl().length() > 0) {
            OBDWebViewFragment webViewFragment = OBDWebViewFragment.newInstance(activity);
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_container, webViewFragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(webViewFragment.getClass().getSimpleName())
                    .commit();

        }
    }

    public void handleFormatWebLink(Activity activity) {
        // Repeats the single-URL check made by the click switch, so the method is also correct
        // when called from elsewhere; openWebLink and the following line both mark the same
        // activity complete.
        if (activity.getWebLinkUrls() != null && activity.getWebLinkUrls().size() == 1) {
            openWebLink(activity.getWebLinkUrls().get(0).getWebLinkUrl());
            markAsComplete(activity);
        }
    }

    public void handleFormatVideo(Activity activity) {
        // Plays only a single video URL. If no YouTube id can be extracted, nothing starts and the
        // activity is not marked complete.
        if (activity.getVideoUrls() != null && activity.getVideoUrls().size() == 1) {
            String youtubeID = OBDYoutubePlayerActivity.youtubeIdFromURL(activity.getVideoUrls().get(0).getVideoUrl());
            if (youtubeID != null) {
                Intent intent = new Intent(getActivity(), OBDYoutubePlayerActivity.class);
                intent.putExtra("PARAM_YOUTUBE_ID", youtubeID);
                intent.putExtra("PARAM_ACTIVITY_ID", activity.getId());
                getActivity().startActivity(intent);
                markAsComplete(activity);
            }
        }
    }

    /**
     * The media listener is built first and then handed to the picker when the user chooses a
     * source; the picked file reaches onMediaSelect after onActivityResult passes the result to
     * the picker.
     */
    public void handleFormatCamera(final Activity activity) {

        final APTMediaPicker.OnMediaSelectListener mediaSelectListener = new APTMediaPicker.OnMediaSelectListener() {
            @Override
            public void onMediaSelect(File file, String type) {

                // An upload dialog that cannot be cancelled is shown until the post callback
                // dismisses it, on success or failure.
                final ProgressDialog dialog = ProgressDialog.show(getActivity(), "",
                        getResources().getString(R.string.uploading), true, false);
                dialog.show();
                // The current date and time, as text, is used as the comment body for the media
                // post.
                String commentString = new Date().toString();

                User loggedInUser = User.getCurrentUser(getActivity());
                String filename = file.getAbsolutePath();
                // Every "JPEG_" in the absolute path is replaced by the user's first and last
                // name; for example, /pics/JPEG_42.jpg for Ann Lee becomes /pics/Ann_Lee_42.jpg. A
                // path without "JPEG_" stays unchanged.
                String replaceName = filename.replace("JPEG_", loggedInUser.getFirstName() + "_" + loggedInUser.getLastName() + "_");
                File newfile = new File(replaceName);
                // Upload the renamed file if the rename succeeded
                File uploadFile = file.renameTo(newfile) ? newfile : file;

                WordpressAPI.sharedClient()
                        .postCommentForActivity(activity, commentString, uploadFile, type, new WordpressAPI.OnPostCommentCompleteListener() {
                            @Override
                            public void onComplete(boolean success, Exception apiError) {
                                // On success the activity is marked complete and the comments are
                                // fetched again, so the uploaded item shows in the list.
                                if (success) {
                                    activity.setBaseline(Activity.COMPLETION.COMPLETED);
                                    mActivityCommentsAdapter.notifyDataSetChanged();
                                    loadComments();
                                    dialog.dismiss();
                                } else {
                                    dialog.dismiss();
                                    popUpDialogMessage("Error", apiError.getMessage());
                                }
                                // Logs after every upload; apiError is null when the post
                                // succeeded.
                                Log.d(TAG, "Media uploaded Error? " + apiError);

                            }
                        });
            }

            @Override
            public void onError(boolean userCancelled, Exception exception) {
                // Cancelling the camera or the gallery is silent; only real retrieval errors show
                // an alert.
                if (!userCancelled)
                    showSimpleAlertDialog(R.string.error_dialog_message_title, R.string.media_retrieval_error);
            }
        };

        // The two source labels come from string resources, and the click handler tells them apart
        // by comparing the chosen label with the camera label.
        final ArrayAdapter<String> sourcesAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_item, new String[]{getResources().getString(R.string.media_source_photo_camera),
                getResources().getString(R.string.media_source_photo_gallery)});

        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(R.string.media_source_select)
                .setAdapter(sourcesAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (sourcesAdapter.getItem(which).equalsIgnoreCase(getResources().getString(R.string.media_source_photo_camera))) {
                            // Both sources pass the same 1024 * 1024 value and the same listener,
                            // so the upload path is the same whichever source is chosen.
                            APTMediaPicker.getInstance(getActivity()).startCameraIntentFromFragment(ActivityCommentsFragment.this, 1024 * 1024, mediaSelectListener);
                        } else {
                            APTMediaPicker.getInstance(getActivity()).startSavedMediaIntentFromFragment(ActivityCommentsFragment.this, 1024 * 1024, mediaSelectListener);
                        }

                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel_button_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    /**
     * Opens the activity's photo gallery by id and marks the activity complete as soon as the
     * gallery is opened, without waiting for anything inside it.
     */
    public void handleFormatPhotoGallery(Activity activity) {

        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_container, OBDPhotoGalleryFragment.newInstance(activity.getId()))
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(OBDPhotoGalleryFragment.class.getSimpleName())
                .commit();

        markAsComplete(activity);

    }

    public void handleFormatCheckIn(final Activity activity) {

        Log.d(TAG, "Check in to beacons: " + activity.getCheckinVenues());

        // After the null check this comes down to requiring exactly one venue, so a list with two
        // venues returns before any dialog is shown.
        if (activity.getCheckinVenues() == null || activity.getCheckinVenues().size() == 0 || activity.getCheckinVenues().size() != 1)
            return;

        final Beacon venue = activity.getCheckinVenues().get(0);
        // This path stores its dialog in mProgressDialog, not mDialog, so the dismiss in onPause
        // does not reach it.
        mProgressDialog = ProgressDialog.show(getActivity(),
                getActivity().getResources().getString(R.string.activity_check_in),
                getActivity().getResources().getString(R.string.activity_check_in_progress),
                true, false);

        if (venue.getVenueType().equalsIgnoreCase("ibeacon")) {
            //It's iBeacon venue
            if (!OBDBeaconManager.getBeaconManager(getActivity()).bindWithBeaconManagerService(((MainActivity) getActivity()).getBeaconManager())) {
                mProgressDialog.dismiss();
                showSimpleAlertDialog(R.string.generic_error_title, R.string.error_beacon_manager_binding_failed);
            } else {
                // Unlike onBeaconClick, an iBeacon success here shows the fixed success string and
                // offers no venue message or success image.
                OBDBeaconManager.getBeaconManager(getActivity())
                        .ibeaconCheckIn(venue, new OBDBeaconManager.OnBeaconCheckInCompleteListener() {
                            @Override
                            public void onCheckInComplete(boolean success, Exception exception) {
                                mProgressDialog.dismiss();
                                if (success) {
                                    showSimpleAlertDialog(R.string.activity_check_in, R.string.activity_check_in_success);
                                    markAsComplete(activity);
                                } else if (exception.getMessage().equalsIgnoreCase(getString(R.string.activity_check_in_distance_too_far)))
                                    showSimpleAlertDialog(getResources().getString(R.string.alert_title), exception.getMessage());
                                else
                                    showSimpleAlertDialog(getResources().getString(R.string.generic_error_title), exception.getMessage());
                            }
                        });
            }
        } else {
            //It's GPS venue
            OBDBeaconManager.getBeaconManager(getActivity())
                    .gpsCheckIn(venue, new OBDBeaconManager.OnBeaconCheckInCompleteListener() {
                        // Unlike the GPS branch in onBeaconClick, this one also shows the distance
                        // failure under the plain alert title.
                        @Override
                        public void onCheckInComplete(boolean success, Exception exception) {
                            mProgressDialog.dismiss();
                            if (success) {
                                markAsComplete(activity);
                                showSimpleAlertDialog(R.string.activity_check_in, R.string.activity_check_in_success);
                            } else if (exception.getMessage().equalsIgnoreCase(getString(R.string.activity_check_in_distance_too_far)))
                                showSimpleAlertDialog(getResources().getString(R.string.alert_title), exception.getMessage());
                            else
                                showSimpleAlertDialog(getResources().getString(R.string.generic_error_title), exception.getMessage());
                        }
                    });
        }
    }
}
