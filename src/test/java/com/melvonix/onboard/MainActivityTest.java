/*
 * Runs the app end to end against the stub WordPress server. It logs in as alice, launches the
 * manifest's launcher activity, waits until her stage is 1 on both the server and in the local
 * database, then checks the drawer header's name, department, stage text and downloaded photo. It
 * then opens each drawer screen in turn and finally the profile screen from the header photo.
 */
package com.melvonix.onboard;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvonix.onboard.model.DaoManager;
import com.melvonix.onboard.model.dao.UserDao;
import com.melvonix.onboard.ui.AskHrFragment;
import com.melvonix.onboard.ui.directory.DirectoryFragment;
import com.melvonix.onboard.ui.directory.ProfileFragment;
import com.melvonix.onboard.ui.explore.ExploreFragment;
import com.melvonix.onboard.ui.feed.FeedFragment;
import com.melvonix.onboard.ui.journey.JourneyFragment;

import org.json.JSONArray;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    @Test
    public void drawerShowsUserOpensScreensAndMovesExploreUserOn() throws Exception {
        logIn("alice", "alice123");
        MainActivity main = launch();
        // Nothing was started from main, so a logged-in user stays on this activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        // Waits until the server's first user record and the stored user with id 11 are both at
        // stage 1, so the change has reached both sides.
        waitFor(() -> new JSONArray(server.list("users")).getJSONObject(0).getInt("stage") == 1
                && DaoManager.getInstance().getDaoSession().getUserDao().queryBuilder()
                .where(UserDao.Properties.Id.eq(11), UserDao.Properties.Stage.eq(1)).count() == 1);

        NavigationView nav = (NavigationView) main.findViewById(R.id.main_navigation_view);
        View header = nav.getHeaderView(0);
        assertEquals("Alice Tan", ((TextView) header.findViewById(R.id.navheader_tv_username)).getText().toString());
        assertEquals("Marketing", ((TextView) header.findViewById(R.id.navheader_tv_department)).getText().toString());
        // Stage 1 is shown as the introduction string.
        assertEquals(main.getString(R.string.introduction), ((TextView) header.findViewById(R.id.navheader_tv_userstage)).getText().toString());
        ImageView photo = (ImageView) header.findViewById(R.id.navheader_iv_profile);
        // Pixel (0,0) of the file the server serves; the image view's bitmap matching it shows
        // that the photo was downloaded and set.
        int served = BitmapFactory.decodeFile("stubs/server/pictures/red.png").getPixel(0, 0);
        waitFor(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(0, 0) == served);

        assertEquals(JourneyFragment.class, screen(main).getClass());
        // items and screens are parallel arrays: item i must show screens[i]. Journey comes last,
        // so the loop ends back on the starting screen.
        int[] items = {R.id.main_nav_feed, R.id.main_nav_directory, R.id.main_nav_explore, R.id.main_nav_askhr, R.id.main_nav_journey};
        Class<?>[] screens = {FeedFragment.class, DirectoryFragment.class, ExploreFragment.class, AskHrFragment.class, JourneyFragment.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            // Copied into a local because the lambda can capture only effectively final variables,
            // not the loop's i.
            Class<?> screen = screens[i];
            waitFor(() -> screen.isInstance(screen(main)));
        }

        photo.performClick();
        // Both the profile fragment and its view are waited for, since the fragment is switched
        // asynchronously and its view exists only after it is created.
        waitFor(() -> screen(main) instanceof ProfileFragment && screen(main).getView() != null);
        assertNotNull(viewWithText(screen(main).getView(), "Alice Tan"));
    }

    private static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }
}
