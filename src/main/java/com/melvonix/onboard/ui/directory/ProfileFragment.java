/*
 * Shows one directory user's profile: the user is read from the local database by id, and their
 * photo, name, department and stage fill the header. Their previous comments are then fetched from
 * the server into a list that the adapter shares, and a placeholder stays in view until that list
 * proves non-empty. Options-menu items open a logout confirmation or a change-password dialog.
 * Taps on a comment or a photo in a row replace the main container with a detail fragment and push
 * it on the back stack.
 */
package com.melvonix.onboard.ui.directory;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvonix.network.volley.APTJsonVolleyError;
import com.melvonix.network.volley.APTVolleyImageUtils;
import com.melvonix.onboard.MainActivity;
import com.melvonix.onboard.R;
import com.melvonix.onboard.api.WordpressAPI;
import com.melvonix.onboard.model.Comment;
import com.melvonix.onboard.model.DaoManager;
import com.melvonix.onboard.model.User;
import com.melvonix.onboard.ui.common.OBDPhotoFragment;
import com.melvonix.onboard.ui.feed.CommentListAdapter;
import com.melvonix.onboard.ui.feed.CommentViewHolder;
import com.melvonix.onboard.ui.journey.ActivityCommentsFragment;
import com.melvonix.onboard.util.DigiTextView;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends Fragment implements CommentViewHolder.OnViewHolderClickListener {

    public static final String TAG = "ProfileFragment";
    /**
     * Bundle key that carries the user id from newInstance to onCreate.
     */
    private static final String PARAM_USER_ID = "PARAM_USER_ID";

    /**
     * Loaded once in onCreate; every later lifecycle method dereferences it, so the fragment must
     * be built through newInstance with an id that exists.
     */
    private User mUser;
    private ImageView mTimelineImageView;
    private ImageView mUserProfileImageView;
    private TextView mUserNameTextView;
    private TextView mUserDepartmentTextView;
    private TextView mUserStageTextView;

    private LinearLayout mPlaceHolderLinearLayout;
    private TextView mPlaceHolderTextView;
    private RecyclerView mCommentsRecyclerView;
    /**
     * The same list object is handed to the adapter in onCreate and refilled in place on each
     * successful load, so the adapter and onResume always see the current comments.
     */
    private List<Comment> mComments = new ArrayList<>();
    private CommentListAdapter mCommentListAdapter;

    /**
     * userId must be non-null, because putLong unboxes it to a primitive long.
     */
    public static ProfileFragment newInstance(Long userId) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putLong(PARAM_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected would never be called for
        // this fragment.
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            // If the key is absent, Bundle.getLong returns 0, so a missing id becomes a lookup of
            // id 0.
            Long userId = getArguments().getLong(PARAM_USER_ID);
            mUser = DaoManager.getInstance(getActivity()).getDaoSession().getUserDao().load(userId);
        }


        // Built in onCreate rather than onCreateView, so the adapter and its comments outlive a
        // recreated view, for example after returning from the back stack.
        mCommentListAdapter = new CommentListAdapter(getActivity(), mComments, R.layout.row_profile_comment_item);
        mCommentListAdapter.setViewHolderListener(this);


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        getActivity().setTitle(mUser.getDisplayName());

        mTimelineImageView = (ImageView) v.findViewById(R.id.profile_iv_timeline);
        mUserProfileImageView = (ImageView) v.findViewById(R.id.profile_iv_photo);
        mUserNameTextView = (TextView) v.findViewById(R.id.profile_tv_name);
        mUserDepartmentTextView = (TextView) v.findViewById(R.id.profile_tv_department);
        mUserStageTextView = (TextView) v.findViewById(R.id.profile_tv_stage);

        mCommentsRecyclerView = (RecyclerView) v.findViewById(R.id.profile_rv_comments);

        mPlaceHolderLinearLayout = (LinearLayout) v.findViewById(R.id.profile_ll_timeline_placeholder);
        mPlaceHolderTextView = (TextView) v.findViewById(R.id.profile_tv_placeholder_text);

        mUserNameTextView.setTypeface(DigiTextView.DIGI_BOLD_FONT);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        APTVolleyImageUtils.setImage(mUser.getPhoto(), mUserProfileImageView, R.drawable.placeholder_profile);

        mUserNameTextView.setText(mUser.getDisplayName().trim());
        mUserDepartmentTextView.setText(mUser.getDepartment());
        mUserStageTextView.setText(mUser.getUserStageResourceId());

        mCommentsRecyclerView.setAdapter(mCommentListAdapter);
        mCommentsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Shown until the load callback replaces it or hides the placeholder.
        mPlaceHolderTextView.setText("Loading your previous comments and activities");

        // Load comments
        WordpressAPI.sharedClient(getActivity()).getCommentsForUser(mUser,
                new WordpressAPI.OnGetCommentsCompleteListener() {
                    @Override
                    public void onComplete(List<Comment> comments, Exception apiError) {

                        // On error the old list is kept, so a failed refresh leaves earlier
                        // comments on screen.
                        if (apiError != null) {
                            Log.d(TAG, "API Error while refreshing comments: " + apiError.getLocalizedMessage());
                        } else {
                            mComments.clear();
                            mComments.addAll(comments);
                            mCommentListAdapter.setComments(mComments);
                        }

                        // Visibility depends on the returned list rather than on the error, so
                        // each case is handled separately. Three comments reveal the timeline and
                        // hide the placeholder, an empty list swaps in the "no activity" text, and
                        // a null list leaves the loading text as it is.
                        if ((comments != null) && (comments.size() > 0)) {
                            mTimelineImageView.setVisibility(View.VISIBLE);
                            mPlaceHolderLinearLayout.setVisibility(View.GONE);
                        } else if ((comments != null) && (comments.size() == 0)) {
                            mPlaceHolderTextView.setText("Sorry, you have no previous comment or activity");
                        }
                    }
                }
        );

    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-applies the placeholder state from comments already held. A fragment coming back from
        // the back stack therefore shows its timeline at once, while the new load in onViewCreated
        // is still pending.
        if (mComments.size() > 0) {
            mTimelineImageView.setVisibility(View.VISIBLE);
            mPlaceHolderLinearLayout.setVisibility(View.GONE);
        } else {
            mPlaceHolderTextView.setText("Loading your previous comments and activities");
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The activity's inflater is used instead of the one passed in; both fill the same menu.
        getActivity().getMenuInflater().inflate(R.menu.menu_profile, menu);
    }

    /**
     * The dialog cannot be dismissed by tapping outside, so the user must pick Cancel or OK. OK
     * logs out through the shared client, then starts MainActivity in a fresh task.
     */
    public void showLogoutDialog() {
        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.logout_warning_title))
                .setMessage(getResources().getString(R.string.logout_warning_msg))
                .setNegativeButton(getString(R.string.cancel_button_title), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The application context is used here so that the client is not tied to
                        // this activity.
                        WordpressAPI.sharedClient(ProfileFragment.this.getActivity().getApplicationContext()).logout();

                        Intent relaunch = new Intent(ProfileFragment.this.getActivity(), MainActivity.class);
                        // A fresh task, so Back cannot return to the logged-out user's screens.
                        relaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    /*
                    * Note that we are using startActivity()
                    * instead of startActivityForResult()
                    */
                        ProfileFragment.this.startActivity(relaunch);

                    }
                }).show();
    }

    public void updatePassword() {

        // A modal spinner blocks the screen until the update callback arrives.
        final ProgressDialog loadingDialog = ProgressDialog.show(getActivity(), null, getActivity().getResources().getString(R.string.generic_loading_message));

        // Sends the current user, whose new password was stored just before by the Save button in
        // showChangePasswordDialog.
        WordpressAPI.sharedClient().updateUser(User.getCurrentUser(getActivity()),
                new WordpressAPI.OnUpdateUserCompleteListener() {
                    @Override
                    public void onComplete(User user, boolean succeeded, APTJsonVolleyError apiError) {

                        // Dismissed before the view check, so the spinner is removed even when the
                        // screen has already been left.
                        loadingDialog.dismiss();
                        // The screen was left meanwhile: there is nothing to show the outcome on.
                        if (getView() == null) return;

                        if (succeeded) {
                            Snackbar.make(getView(), "Password updated", Snackbar.LENGTH_SHORT).show();
                            return;
                        } else {
                            new AlertDialog.Builder(getActivity())
                                    .setCancelable(false)
                                    .setTitle(getActivity().getResources().getString(R.string.error_dialog_message_title))
                                    .setMessage("Couldn't update password")
                                    .setNegativeButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            loadingDialog.dismiss();
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    }
                }
        );
    }

    /**
     * Builds a dialog with new and confirm password fields whose Save button is enabled only while
     * both fields hold equal text.
     */
    public void showChangePasswordDialog() {

        View passwordDialogView = View.inflate(getActivity(), R.layout.dialog_change_pw, null);

        final TextInputLayout newPasswordInputLayout = (TextInputLayout) passwordDialogView.findViewById(R.id.dialog_vg_new_password);
        final TextInputLayout confirmPasswordInputLayout = (TextInputLayout) passwordDialogView.findViewById(R.id.dialog_vg_confirm_password);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setView(passwordDialogView)
                .setTitle(getResources().getString(R.string.action_change_pw))
                .setNegativeButton(getString(R.string.cancel_button_title), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Save new password
                        String newPassword = newPasswordInputLayout.getEditText().getText().toString();
                        String confirmationPassword = confirmPasswordInputLayout.getEditText().getText().toString();

                        // Checked again here, so a click on Save can store a password only when
                        // the two fields match.
                        if (newPassword.equals(confirmationPassword)) {
                            // The new password is set on the current user object first, because
                            // updatePassword sends that object to the server.
                            User.getCurrentUser(getActivity()).setNewPassword(newPassword);
                            updatePassword();
                        }
                    }
                })
                .show();

        // An AlertDialog's buttons exist only after show(), so the button is disabled here rather
        // than in the builder. Save stays off until a text change makes the two fields match.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

        // Attached to both fields, so always compare the two fields' contents
        TextWatcher passwordWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String newPassword = newPasswordInputLayout.getEditText().getText().toString();
                String confirmationPassword = confirmPasswordInputLayout.getEditText().getText().toString();

                if (newPassword.equals(confirmationPassword)) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    confirmPasswordInputLayout.setError(null);
                } else {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

                    // Set error
                    if (newPassword.length() == confirmationPassword.length()) {
                        confirmPasswordInputLayout.setError("Passwords do not match.");
                    } else {
                        confirmPasswordInputLayout.setError(null);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        newPasswordInputLayout.getEditText().addTextChangedListener(passwordWatcher);
        confirmPasswordInputLayout.getEditText().addTextChangedListener(passwordWatcher);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each branch only opens a dialog; the item is still passed to super, and super's result
        // is returned.
        if (item.getItemId() == R.id.action_logout ) {
            showLogoutDialog();
        } else if (item.getItemId() == R.id.action_change_pw) {
            showChangePasswordDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClickComment(Comment comment) {
        // Opens the discussion of the activity that the tapped comment belongs to.
        ActivityCommentsFragment commentsFragment =
                ActivityCommentsFragment.newInstance(comment.getActivity().getId());
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_container, commentsFragment, "ActivityCommentFragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("ActivityCommentFragment")
                .commit();
    }

    @Override
    public void onClickUser(User user) {

    }

    @Override
    public void onClickPhoto(String imageURLString, String caption) {
        // Show photo
        OBDPhotoFragment photoFragment = OBDPhotoFragment.newInstance(imageURLString, caption);

        // The same replace-and-push pattern as onClickComment, so Back returns from the full-size
        // photo to the profile.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_container, photoFragment, "OBDPhotoFragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("OBDPhotoFragment")
                .commit();
    }
}
