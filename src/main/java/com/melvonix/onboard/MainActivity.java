package com.melvonix.onboard;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvonix.network.volley.APTJsonVolleyError;
import com.melvonix.network.volley.APTVolleyImageUtils;
import com.melvonix.onboard.api.WordpressAPI;
import com.melvonix.onboard.model.Activity;
import com.melvonix.onboard.model.DaoManager;
import com.melvonix.onboard.model.User;
import com.melvonix.onboard.ui.AskHrFragment;
import com.melvonix.onboard.ui.directory.DirectoryFragment;
import com.melvonix.onboard.ui.directory.ProfileFragment;
import com.melvonix.onboard.ui.explore.ExploreFragment;
import com.melvonix.onboard.ui.feed.FeedFragment;
import com.melvonix.onboard.ui.journey.JourneyFragment;
import com.melvonix.onboard.ui.login.LoginActivity;
import com.melvonix.onboard.util.DigiTextView;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;

/**
 * The {@link MainActivity} is a single {@link AppCompatActivity} instance that implemented
 * {@link NavigationView.OnNavigationItemSelectedListener} listener in order to handle the fragment
 * transaction.
 */
public class MainActivity
        extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        FragmentManager.OnBackStackChangedListener,
        BeaconConsumer {

    /** This is attached to the NavigationView's & Toolbar's ActionBar toggle click event. */
    private ActionBarDrawerToggle mDrawerToggle;

    /** The drawer layout holding the navigation menu and the main container. */
    private DrawerLayout mDrawerLayout;

    /** Attached to the NavigationView to handle the onNavigationItemSelected(MenuItem) callbacks. */
    private NavigationView mNavigationView;

    // All views in nav_header.xml
    private ImageView mUserProfileImageView;
    private TextView mUsernameTextView;
    private TextView mDepartmentTextView;
    private TextView mNavUserStageTextView;

    /** Beacon manager from the AltBeacon library. */
    private BeaconManager mBeaconManager;

    public BeaconManager getBeaconManager() {
        return mBeaconManager;
    }

    /**
     * {@inheritDoc}
     *
     * <p>
     *     In this project, we want to use Toolbar as the main ActionBar instead of the
     *     default ActionBar.
     * </p>
     *
     * @param toolbar   A toolbar view that will be registered using this method before Android
     *                  sets up its default ActionBar functionality behind the scenes..
     */
    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        if (toolbar != null) {
            ActionBar actionBar = getSupportActionBar();

            // Show the title in the toolbar.
            actionBar.setDisplayShowTitleEnabled(true);

            // This methods (following two lines) needs to be called by Toolbar usage whereas it
            // is activated by default while using non-toolbar ActionBar.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    /* Functions/Methods that overrides the super class's functions. */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Use a white window background.
        getWindow().setBackgroundDrawableResource(android.R.color.white);

        // Set up beacon manager
        mBeaconManager = BeaconManager.getInstanceForApplication(this);

        if (!mBeaconManager.isAnyConsumerBound()) {
            mBeaconManager.getBeaconParsers()
                    .add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));

            mBeaconManager.bind(MainActivity.this);
        }

        // The drawer layout holding the navigation menu and the main container.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);

        // Attach this mDrawerToggle listener to mDrawerLayout, and also Toolbar.
        mDrawerToggle = new ActionBarDrawerToggle(this,
                mDrawerLayout,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Make sure the mNavigationView OnNavigationItemSelected() gets called when menu item
        // is clicked.
        mNavigationView = (NavigationView)findViewById(R.id.main_navigation_view);
        mNavigationView.setNavigationItemSelectedListener(this);

        View header = mNavigationView.getHeaderView(0);
        mUserProfileImageView = (ImageView) header.findViewById(R.id.navheader_iv_profile);
        mUsernameTextView = (TextView) header.findViewById(R.id.navheader_tv_username);
        mUsernameTextView.setTypeface(DigiTextView.DIGI_BOLD_FONT);
        mDepartmentTextView = (TextView) header.findViewById(R.id.navheader_tv_department);
        mNavUserStageTextView = (TextView) header.findViewById(R.id.navheader_tv_userstage);

        // Set listener for user profile picture button
        mUserProfileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .addToBackStack("ProfileFragment")
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.main_container, ProfileFragment.newInstance(
                                User.getCurrentUser(getApplicationContext()).getId()))
                        .commit();

                mDrawerLayout.closeDrawer(mNavigationView);
            }
        });

        // Support back navigation functionality for Android Toolbar
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        // Create the main screen as the first fragment implicitly.
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.main_container, JourneyFragment.newInstance(1))
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mBeaconManager != null && mBeaconManager.isBound(this)) {
            mBeaconManager.unbind(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Let the drawer toggle handle the event first.
        return mDrawerToggle.onOptionsItemSelected(item)
                ? true
                : super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Sync the ActionBarDrawerToggle and ActionBar icon states totally.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Check if current user logon already, if not, forward the user to LoginActivity.
        final User user = User.getCurrentUser(this);
        if (user == null) {
            Intent login = new Intent(this, LoginActivity.class);
            startActivity(login);
        } else {
            // Move a user at the EXPLORE stage on to the second stage and sync it with the server.
            if (user.getStage().intValue() == Activity.STAGE.EXPLORE.ordinal()) {
                Activity.STAGE nextStage = Activity.STAGE.INTRODUCTION;
                user.setStage(nextStage.ordinal());

                WordpressAPI.sharedClient().updateUser(user, new WordpressAPI.OnUpdateUserCompleteListener() {
                    @Override
                    public void onComplete(User updatedUser, boolean succeeded, APTJsonVolleyError apiError) {
                        Log.d("***", " update user's stage = " + updatedUser);

                        if (succeeded) {
                            // Persist the user's stage locally once the server accepted it
                            DaoManager.getInstance().update(user);
                        }
                    }
                });
            }

            String url = String.format("%s/users/%d/photo", "http://backend.example:8080/wp-json", user.getId());
            APTVolleyImageUtils.setImage(url, mUserProfileImageView, R.drawable.placeholder_profile);

            // Update user's name
            mUsernameTextView.setText(user.getName());

            // Update user's department name
            mDepartmentTextView.setText(user.getDepartment());

            // Update user's current stage name
            mNavUserStageTextView.setText(user.getUserStageResourceId());
        }
    }

    /* Implementation/overriding of listeners' callbacks and all public/private helper functions. */

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Highlight the selected item
        menuItem.setChecked(true);

        // Swap different fragment into Activity's main container.
        Fragment fragment;

        int id = menuItem.getItemId();
        if (id == R.id.main_nav_journey) {
            fragment = JourneyFragment.newInstance(0);
        } else if (id == R.id.main_nav_feed) {
            fragment = FeedFragment.newInstance();
        } else if (id == R.id.main_nav_directory) {
            fragment = DirectoryFragment.newInstance();
        } else if (id == R.id.main_nav_explore) {
            fragment = ExploreFragment.newInstance();
        } else if (id == R.id.main_nav_askhr) {
            fragment = AskHrFragment.newInstance();
        } else {
            fragment = JourneyFragment.newInstance(0);
        }

        // Update the activity's actionbar title
        getSupportActionBar().setTitle(menuItem.getTitle());

        // Update the main container's view.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentById(R.id.main_container) == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.main_container, fragment)
                    .commit();
        } else {
            fragmentManager.beginTransaction()
                    .replace(R.id.main_container, fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(fragment.getClass().getSimpleName())
                    .commit();
        }

        // Close the navigation drawer.
        mDrawerLayout.closeDrawer(mNavigationView);

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Pass any syncing to the drawer toggle.
        mDrawerToggle.syncState();
    }

    @Override
    public void onBackStackChanged() {
        // Pass any syncing to the drawer toggle.
        mDrawerToggle.syncState();
    }

    @Override
    public void onBeaconServiceConnect() {
        Log.d("***", "onBeaconServiceConnect()");
    }
}
