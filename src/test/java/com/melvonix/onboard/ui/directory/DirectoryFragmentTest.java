/*
 * Drives the directory screen through the main activity. The first test logs in and checks the
 * directory contents. The header shows the current user. The grid lists six rows in three columns,
 * with full-width group headers, and the rows match stored users in order. It then opens another
 * user's profile, returns, and opens the current user's profile from the header. Last, the
 * server's user list is emptied and a pull to refresh leaves the grid with no rows. The second
 * test checks that tapping the header with no one logged in keeps the directory shown.
 */
package com.melvonix.onboard.ui.directory;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.melvonix.onboard.AppTestCase;
import com.melvonix.onboard.MainActivity;
import com.melvonix.onboard.R;
import com.melvonix.onboard.model.DaoManager;
import com.melvonix.onboard.model.User;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static com.melvonix.onboard.ui.feed.FeedFragmentTest.emptyServerList;
import static com.melvonix.onboard.ui.feed.FeedFragmentTest.openAs;
import static com.melvonix.onboard.ui.feed.FeedFragmentTest.pull;
import static com.melvonix.onboard.ui.feed.FeedFragmentTest.row;
import static com.melvonix.onboard.ui.feed.FeedFragmentTest.shown;
import static com.melvonix.onboard.ui.feed.FeedFragmentTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DirectoryFragmentTest extends AppTestCase {

    @Test
    public void directoryGroupsTheTwoNewestJoiningDatesAndOpensProfiles() throws Exception {
        MainActivity main = openAs("bob", "bob123", R.id.main_nav_directory);
        waitForText(main, "Finance");
        assertEquals("Bob Lim", ((TextView) main.findViewById(R.id.directory_tv_username)).getText().toString());
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.directory_rv_users)).getAdapter().getItemCount() == 6);
        GridLayoutManager grid = (GridLayoutManager) ((RecyclerView) main.findViewById(R.id.directory_rv_users)).getLayoutManager();
        assertEquals(3, grid.getSpanCount());
        // Position 0 is a header and spans all three columns; position 1 is a user cell taking
        // one.
        assertEquals(3, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));

        // Alice and Erin join in a week, Bob and Frank joined 20 days ago; Grace (older) and Carol (no date) are left out.
        DateFormat format = DateFormat.getDateInstance();
        // The user id expected for each row; at a header row it is a user of that group, whose
        // joining date the header must show.
        String[] ids = {"11", "11", "14", "12", "12", "15"};
        List<String> shown = new ArrayList<>(), expected = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            // Rows 0 and 3 are the two group headers, each followed by two users.
            boolean header = i == 0 || i == 3;
            TextView text = (TextView) row(main, R.id.directory_rv_users, i,
                    header ? R.id.cell_directory_header_tv_grouptitle : R.id.directorycell_tv_username);
            shown.add(text.getText().toString());
            User user = DaoManager.getInstance().getDaoSession().getUserDao().load(Long.valueOf(ids[i]));
            // Headers are compared using the default locale's date format, and user rows using
            // getDisplayName.
            expected.add(header ? "Onboarding Buddies: " + format.format(user.getJoiningDate()) : user.getDisplayName());
        }
        assertEquals(expected, shown);

        // Tapping the photo in row 2, user 14, opens that user's profile, which has no comments.
        row(main, R.id.directory_rv_users, 2, R.id.directorycell_iv_profile).performClick();
        waitForText(main, "Network Operations");
        waitForText(main, "Sorry, you have no previous comment or activity");
        main.onBackPressed();
        // Back returns to the directory, recognised by the second group's header.
        waitForText(main, "Onboarding Buddies: " + format.format(DaoManager.getInstance().getDaoSession().getUserDao().load(12L).getJoiningDate()));
        main.findViewById(R.id.directory_ll_login_profile).performClick();
        waitFor(() -> shown(main) instanceof ProfileFragment);
        // The header opens the current user's profile, passed as user 12 in the fragment
        // arguments.
        assertEquals(12L, shown(main).getArguments().getLong("PARAM_USER_ID"));
        main.onBackPressed();

        // With the server's user list emptied, the pull refresh must leave the grid with no rows,
        // showing that the refreshed list is what the grid displays.
        emptyServerList("users");
        waitFor(() -> shown(main) instanceof DirectoryFragment && main.findViewById(R.id.directory_vg_swipecontainer) != null);
        pull(main.findViewById(R.id.directory_vg_swipecontainer));
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.directory_rv_users)).getAdapter().getItemCount() == 0);
    }

    @Test
    public void headerWithoutACurrentUserOpensNothing() {
        // Launched without logging in, so there is no current user.
        MainActivity main = launch();
        ((NavigationView) main.findViewById(R.id.main_navigation_view)).getMenu().performIdentifierAction(R.id.main_nav_directory, 0);
        waitFor(() -> shown(main) instanceof DirectoryFragment && main.findViewById(R.id.directory_ll_login_profile) != null);
        main.findViewById(R.id.directory_ll_login_profile).performClick();
        waitFor(() -> true);
        // After the tap the directory must still be the fragment shown.
        assertTrue(shown(main) instanceof DirectoryFragment);
    }
}
