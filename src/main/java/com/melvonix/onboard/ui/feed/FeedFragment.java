/*
 * Shows the comment feed and routes taps to detail screens. onCreate builds the adapter over
 * mComments and registers the fragment as its click listener; onCreateView inflates the layout and
 * finds its views; onViewCreated attaches the adapter and starts the first load. onRefresh, also
 * run by a swipe, asks WordpressAPI for the feed and on success copies the result into mComments
 * and the adapter. Each click callback replaces the main container with a detail fragment and adds
 * a back stack entry, so Back returns to the feed.
 */
package com.melvonix.onboard.ui.feed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvonix.onboard.R;
import com.melvonix.onboard.api.WordpressAPI;
import com.melvonix.onboard.model.Comment;
import com.melvonix.onboard.model.User;
import com.melvonix.onboard.ui.common.OBDPhotoFragment;
import com.melvonix.onboard.ui.directory.ProfileFragment;
import com.melvonix.onboard.ui.journey.ActivityCommentsFragment;

import java.util.ArrayList;
import java.util.List;

public class FeedFragment extends Fragment implements CommentViewHolder.OnViewHolderClickListener, SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = "FeedFragment";

    /**
     * Belongs to the fragment instance rather than its view; it drives the placeholder decisions,
     * while the adapter holds its own copy.
     */
    private List<Comment> mComments = new ArrayList<>();
    private CommentListAdapter mCommentListAdapter;

    private RecyclerView mCommentsRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private LinearLayout mPlaceHolderLinearLayout;
    private TextView mPlaceHolderTextView;

    public FeedFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment FeedFragment.
     */
    public static FeedFragment newInstance() {
        FeedFragment fragment = new FeedFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is not called and the feed menu never appears.
        setHasOptionsMenu(true);

        if (getArguments() != null) {

        }

        // The adapter is built once, before any view exists, and gets its listener here before the
        // RecyclerView creates rows, as the adapter requires.
        mCommentListAdapter = new CommentListAdapter(getActivity(), mComments);
        mCommentListAdapter.setViewHolderListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_feed, container, false);

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        getActivity().setTitle(R.string.tab_section_feed);

        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.feed_vg_swipecontainer);

        mCommentsRecyclerView = (RecyclerView) v.findViewById(R.id.feed_rv_comments);

        mPlaceHolderLinearLayout = (LinearLayout) v.findViewById(R.id.feed_ll_placeholder);
        mPlaceHolderTextView = (TextView) v.findViewById(R.id.feed_tv_placeholder_text);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSwipeRefreshLayout.setOnRefreshListener(this);

        mCommentsRecyclerView.setAdapter(mCommentListAdapter);
        mCommentsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Each time the view is created, a load starts; results arrive later through the callback
        // in onRefresh.
        onRefresh();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

        // With comments the placeholder is hidden; with none, only its text changes and its
        // visibility stays as it was.
        if (mComments.size() > 0) {
            mPlaceHolderLinearLayout.setVisibility(View.GONE);
        } else {
            mPlaceHolderTextView.setText("Loading...");
        }
    }

    private void updatePlaceHolder() {
        if (mComments.size() > 0) {
            mPlaceHolderLinearLayout.setVisibility(View.GONE);
        } else {
            mPlaceHolderTextView.setText("Loading...");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The activity's menu inflater is used instead of the inflater parameter; both inflate the
        // same menu resource.
        getActivity().getMenuInflater().inflate(R.menu.menu_feed, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_ask_a_digizen) {

            // Opens the comments screen for an activity id fixed in the code, using the same
            // transaction as the click callbacks below.
            ActivityCommentsFragment fragment = ActivityCommentsFragment.newInstance(164L);
            // Show the fragment in the main container
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_container, fragment, "ActivityCommentFragment")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack("ActivityCommentFragment")
                    .commit();
        }

        // The parent's result is returned, so the item is not reported as handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClickComment(Comment comment) {
        // The comment's activity id picks which comments screen opens; the tag and back stack name
        // are the same, so Back pops this screen and the feed shows again.
        ActivityCommentsFragment fragment = ActivityCommentsFragment.newInstance(comment.getActivity().getId());
        // Show the fragment in the main container
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_container, fragment, "ActivityCommentFragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("ActivityCommentFragment")
                .commit();
    }

    @Override
    public void onClickUser(User user) {
        // The tapped user's id selects the profile to show.
        ProfileFragment fragment = ProfileFragment.newInstance(user.getId());
        // Show the fragment in the main container
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_container, fragment, "ProfileFragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("ProfileFragment")
                .commit();
    }

    @Override
    public void onClickPhoto(String imageURLString, String caption) {
        // The full photo URL and caption come from CommentViewHolder.onClick.
        OBDPhotoFragment photoFragment = OBDPhotoFragment.newInstance(imageURLString, caption);
        // Show the fragment in the main container
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_container, photoFragment, "OBDPhotoFragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("OBDPhotoFragment")
                .commit();
    }

    @Override
    public void onRefresh() {
        WordpressAPI.sharedClient(getActivity()).getCommentsForFeed(new WordpressAPI.OnGetCommentsCompleteListener() {
            @Override
            public void onComplete(List<Comment> comments, Exception apiError) {
                // The refresh spinner stops first, whether or not the call failed; on error the
                // list and placeholder stay as they were.
                onRefreshCompleted();

                if (apiError != null) {
                    Log.d(TAG, "API Error while refreshing comments: " + apiError.getLocalizedMessage());
                } else {
                    // Clearing before addAll replaces the feed instead of appending to it, and
                    // setComments then copies the new list into the adapter and redraws every row.
                    mComments.clear();
                    mComments.addAll(comments);
                    mCommentListAdapter.setComments(mComments);

                    if (mComments.size() > 0) {
                        mPlaceHolderLinearLayout.setVisibility(View.GONE);
                    } else {
                        // An empty result shows the placeholder again, with this message in
                        // place of "Loading...".
                        mPlaceHolderLinearLayout.setVisibility(View.VISIBLE);
                        mPlaceHolderTextView.setText("Sorry, no feed is found");
                    }
                }
            }
        });
    }

    public void onRefreshCompleted() {
        // Stops the swipe indicator; it runs at the start of every load callback, including the
        // first load, which no swipe started.
        mSwipeRefreshLayout.setRefreshing(false);
    }
}
