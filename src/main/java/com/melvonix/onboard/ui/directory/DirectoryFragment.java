/*
 * Shows the signed-in user's profile summary above a grid of colleagues grouped by joining date,
 * and opens a profile screen when either one is tapped. onCreate reads the current user.
 * onCreateView inflates the layout, installs the toolbar and wires the adapter's click callback.
 * onViewCreated fills the header, sets up the three-column grid and starts the first fetch through
 * onRefresh. onRefresh, also triggered by the swipe gesture, asks the API client for all users;
 * its callback stops the spinner, refills the shared mUsers list and hands it to the adapter.
 */
package com.melvonix.onboard.ui.directory;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvonix.network.volley.APTVolleyImageUtils;
import com.melvonix.onboard.R;
import com.melvonix.onboard.api.WordpressAPI;
import com.melvonix.onboard.model.User;
import com.melvonix.onboard.util.DigiTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DirectoryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DirectoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Tag for the debug lines logged by the refresh callback.
     */
    public static final String TAG = "DirectoryFragment";

    /**
     * Signed-in user read once in onCreate; when it is null the header keeps its inflated defaults
     * and ignores taps.
     */
    User mCurrentUser;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private RecyclerView mDirectoryRecyclerView;
    /**
     * Created in onCreateView over mUsers; the span lookup set up in onViewCreated queries it, so
     * it must exist before the grid lays out.
     */
    private GroupedDirectoryAdapter mGroupedRecyclerAdapter;

    LinearLayout mUserProfileLinearLayout;
    private LinearLayout mPlaceHolderLinearLayout;
    ImageView mUserProfileImageView;
    TextView mUsernameTextView;
    TextView mDepartmentTextView;
    TextView mUserStageTextView;

    /**
     * Backing list refilled in place by onRefresh; as a field it outlives view recreation, which
     * onResume relies on to decide on the placeholder.
     */
    List<User> mUsers = new ArrayList<>();

    public DirectoryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * Directory Fragment

     * @return A new DirectoryFragment instance.
     */
    public static DirectoryFragment newInstance() {
        // The arguments bundle is empty but is set, so getArguments is non-null in onCreate.
        DirectoryFragment fragment = new DirectoryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
        // Read once when the fragment is created; the header binding and the header click both use
        // this value.
        mCurrentUser = User.getCurrentUser(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_directory, container, false);

        // The cast requires the hosting activity to be an AppCompatActivity; this layout's toolbar
        // becomes its action bar.
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        getActivity().setTitle(R.string.tab_section_directory);

        // The adapter groups this same list now, and onRefresh passes it again through setUsers to
        // rebuild the grouping.
        mGroupedRecyclerAdapter = new GroupedDirectoryAdapter(inflater, mUsers);
        mGroupedRecyclerAdapter.setViewHolderClickListener(new UserViewHolder.UserViewHolderClickListener() {
            @Override
            public void onUserSelected(User user) {
                // A tapped user cell opens that user's profile.
                showUserProfile(user);
            }
        });

        mUserProfileLinearLayout = (LinearLayout) v.findViewById(R.id.directory_ll_login_profile);
        mUserProfileImageView = (ImageView) v.findViewById(R.id.directory_iv_profile);
        mUsernameTextView = (TextView) v.findViewById(R.id.directory_tv_username);
        mDepartmentTextView = (TextView) v.findViewById(R.id.directory_tv_department);
        mUserStageTextView = (TextView) v.findViewById(R.id.directory_tv_userstage);

        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.directory_vg_swipecontainer);
        mDirectoryRecyclerView = (RecyclerView) v.findViewById(R.id.directory_rv_users);
        mPlaceHolderLinearLayout = (LinearLayout) v.findViewById(R.id.directory_ll_placeholder);

        // Only the name label gets the bold font; the other labels keep the layout's styling.
        mUsernameTextView.setTypeface(DigiTextView.DIGI_BOLD_FONT);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mCurrentUser != null) {
            // The photo path is built from the numeric user id, e.g. id 42 gives a path ending in
            // /users/42/photo; the drawable passed alongside is the placeholder image.
            String url = String.format("%s/users/%d/photo", "http://staging.example:8080/wp-json", mCurrentUser.getId());
            APTVolleyImageUtils.setImage(url, mUserProfileImageView, R.drawable.placeholder_profile);
            mUsernameTextView.setText(mCurrentUser.getName());
            mDepartmentTextView.setText(mCurrentUser.getDepartment());
            // The user stage is given to setText as a string resource id, not as text.
            mUserStageTextView.setText(mCurrentUser.getUserStageResourceId());

        }

        mUserProfileLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a current user the header shows its layout defaults and opens nothing.
                if (mCurrentUser != null) {
                    showUserProfile(mCurrentUser);
                }
            }
        });

        // Three columns: user cells take one span each, so three users share a row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers span all three columns so each date group starts on its own full-width
                // row; e.g. a group of four users takes a header row, one full row, and a row
                // holding a single cell.
                return mGroupedRecyclerAdapter.positionIsHeader(position) ? 3 : 1;
            }
        });

        mDirectoryRecyclerView.setLayoutManager(gridLayoutManager);
        mDirectoryRecyclerView.setAdapter(mGroupedRecyclerAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Starts the initial load directly; the spinner is not switched on here, but
        // onRefreshComplete still turns it off.
        onRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A recreated view starts with the placeholder visible; if users from an earlier fetch
        // remain in mUsers, it is hidden right away instead of waiting for the new fetch.
        if (mUsers.size() > 0) {
            mPlaceHolderLinearLayout.setVisibility(View.GONE);
        }
    }

    public void showUserProfile(User user) {
        // Insert the fragment by replacing any existing fragment
        ProfileFragment profileFragment = ProfileFragment.newInstance(user.getId());
        // Replaces whatever fills main_container and records the step on the back stack, so Back
        // returns to the directory.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, profileFragment, "ProfileFragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("ProfileFragment")
                .commit();

    }

    @Override
    public void onRefresh() {

        WordpressAPI.sharedClient(getActivity()).getAllUsers(new WordpressAPI.OnGetUsersCompleteListener() {
            @Override
            public void onComplete(List<User> users, Exception apiError) {
                // The spinner is stopped first, whether the fetch succeeded or failed.
                onRefreshComplete();

                // On error the existing list and grid are left as they were, and only a debug line
                // is logged.
                if (apiError != null) {
                    Log.d(TAG, "API Error while refreshing comments: " + apiError.getLocalizedMessage());
                } else {
                    // Refilled in place so the list object shared with the adapter stays current.
                    mUsers.clear();
                    mUsers.addAll(users);

                    mGroupedRecyclerAdapter.setUsers(mUsers);

                    Log.d(TAG, "Fetched users: " + users);

                    // An empty result leaves the placeholder unchanged; nothing in this class
                    // shows it again once it is hidden.
                    if (mUsers.size() > 0) {
                        mPlaceHolderLinearLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    public void onRefreshComplete() {
        // Stops the swipe spinner; called from the fetch callback on every outcome.
        mSwipeRefreshLayout.setRefreshing(false);
    }


}
