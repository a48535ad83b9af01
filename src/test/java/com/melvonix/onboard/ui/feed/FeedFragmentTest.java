/*
 * Tests the feed of comments and holds the helpers that the other screen tests import statically.
 * openAs logs in, launches MainActivity and selects a drawer item; row polls until a RecyclerView
 * has an item at a position and has laid it out; waitForText polls the whole window for a text.
 * The first test compares the feed with the server's comment list, checks how photo and text rows
 * are bound, and follows each tap target. The second test starts from an empty server list, then
 * posts a comment through the API and pulls to refresh.
 */
package com.melvonix.onboard.ui.feed;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melvonix.onboard.AppTestCase;
import com.melvonix.onboard.MainActivity;
import com.melvonix.onboard.R;
import com.melvonix.onboard.api.WordpressAPI;
import com.melvonix.onboard.model.Comment;
import com.melvonix.onboard.model.DaoManager;
import com.melvonix.onboard.ui.common.OBDPhotoFragment;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.junit.Test;

import stubs.launcher.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedFragmentTest extends AppTestCase {

    /** Logs in, launches the app and opens a drawer item, as a user does. */
    public static MainActivity openAs(String username, String password, int itemId) {
        // Logging in comes first so that launch finds a stored user; LoginFragmentTest shows that
        // launching without one starts the login screen instead.
        logIn(username, password);
        MainActivity main = launch();
        ((NavigationView) main.findViewById(R.id.main_navigation_view)).getMenu().performIdentifierAction(itemId, 0);
        return main;
    }

    /**
     * The fragment currently shown in the main container, used to tell which screen a tap led to.
     */
    public static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    public static void waitForText(MainActivity main, String text) {
        // Searches the decor view, so text in any view of the activity window counts, not only
        // text in a list.
        waitFor(() -> viewWithText(main.getWindow().getDecorView(), text) != null);
    }

    /** The view of the given id in the row at position, once the list shows it (scrolled to it). */
    public static View row(MainActivity main, int listId, int position, int id) {
        waitFor(() -> {
            RecyclerView list = (RecyclerView) main.findViewById(listId);
            // The list may not be inflated yet or its adapter may not hold enough items; returning
            // false makes waitFor try again. For example, position 5 needs at least 6 items.
            if (list == null || list.getAdapter().getItemCount() <= position) return false;
            // RecyclerView only lays out rows near the visible area, so findViewByPosition returns
            // null until the list has scrolled to the row.
            list.scrollToPosition(position);
            return list.getLayoutManager().findViewByPosition(position) != null;
        });
        // The row is looked up again after the wait because the list found inside the lambda is
        // not kept.
        return ((RecyclerView) main.findViewById(listId)).getLayoutManager().findViewByPosition(position).findViewById(id);
    }

    private static View feedRow(MainActivity main, int position, int id) {
        return row(main, R.id.feed_rv_comments, position, id);
    }

    @Test
    public void feedShowsAllCommentsAndOpensThem() throws Exception {
        MainActivity main = openAs("bob", "bob123", R.id.main_nav_feed);
        waitForText(main, "Team photo");
        RecyclerView rows = (RecyclerView) main.findViewById(R.id.feed_rv_comments);
        // The feed holds one row per comment the server lists, and the empty-feed placeholder
        // stays hidden.
        assertEquals(new JSONArray(server.list("comments")).length(), rows.getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.feed_ll_placeholder).getVisibility());
        // Newest first: Bob's photo comment shows the photo in place of text, then Grace's text.
        assertEquals("Bob", ((TextView) feedRow(main, 0, R.id.feed_row_tv_name)).getText().toString());
        assertEquals(View.VISIBLE, feedRow(main, 0, R.id.feed_row_iv_comment_image).getVisibility());
        assertEquals(View.GONE, feedRow(main, 0, R.id.feed_row_tv_comment).getVisibility());
        assertEquals("At the IT counter on level 2.", ((TextView) feedRow(main, 1, R.id.feed_row_tv_comment)).getText().toString());
        // Row 0 bound again to a comment whose user is not stored, then to none: no user shown, taps ignored.
        CommentViewHolder holder = (CommentViewHolder) rows.findViewHolderForAdapterPosition(0);
        // A comment whose user id, 999, matches no stored user; the DAO session is attached so its
        // user relation can be resolved.
        Comment unknownUser = new Comment(null, "Hi", null, null, null, null, 999L, null);
        unknownUser.__setDaoSession(DaoManager.getInstance().getDaoSession());
        holder.setComment(unknownUser);
        // With no stored user the name field is bound empty.
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.feed_row_tv_name)).getText().toString());
        holder.itemView.findViewById(R.id.feed_row_layout_user).performClick();
        holder.setComment(null);
        holder.itemView.findViewById(R.id.feed_row_layout_user).performClick();
        // Neither tap on the user area navigated: with an unknown user or no comment, the screen
        // is still the feed.
        assertTrue(shown(main) instanceof FeedFragment);
        // Rebinds row 0 to its real comment so the taps that follow act on Bob's photo comment
        // again.
        rows.getAdapter().notifyItemChanged(0);

        // A tap on the comment opens its activity, a tap on the user opens that user's profile,
        // and a tap on the photo opens the photo screen with its image URL.
        feedRow(main, 0, R.id.feed_row_layout_comment).performClick();
        waitForText(main, "Take a photo with your team.");
        main.onBackPressed();
        feedRow(main, 1, R.id.feed_row_layout_user).performClick();
        waitForText(main, "Customer Service");
        main.onBackPressed();
        feedRow(main, 0, R.id.feed_row_iv_comment_image).performClick();
        waitFor(() -> shown(main) instanceof OBDPhotoFragment);
        assertEquals("http://api-staging.example:8080/wp-content/uploads/teal.png", shown(main).getArguments().getString("PARAM_IMAGE_URL"));
        waitForText(main, "Team photo");
        main.onBackPressed();
        waitFor(() -> shown(main) instanceof FeedFragment);
        // The options-menu item opens the ask-a-colleague screen.
        shadowOf(main).clickMenuItem(R.id.action_ask_a_digizen);
        waitForText(main, "Ask experienced colleagues anything about working here.");
    }

    @Test
    public void emptyFeedSaysSoAndPullRefreshes() throws Exception {
        // The server's comment list is emptied before the feed first loads, so the first load
        // finds nothing and the placeholder text shows.
        emptyServerList("comments");
        MainActivity main = openAs("bob", "bob123", R.id.main_nav_feed);
        waitForText(main, "Sorry, no feed is found");

        // One-element array so the callback lambda can record the result.
        boolean[] posted = new boolean[1];
        WordpressAPI.sharedClient(app()).postCommentForActivity(DaoManager.getInstance().getDaoSession().getActivityDao().load(164L),
                "First!", (success, error) -> posted[0] = success);
        waitFor(() -> posted[0]);
        // The pull starts a refresh, which loads the new comment into the feed.
        pull(main.findViewById(R.id.feed_vg_swipecontainer));
        waitForText(main, "First!");
    }

    /** A user's pull down on a swipe-to-refresh layout, as the start command's host plays it. */
    public static void pull(View view) throws Exception {
        AppHost.pull(view);
        // The layout must report refreshing right after the pull, which shows the gesture reached
        // it.
        assertTrue(((SwipeRefreshLayout) view).isRefreshing());
    }

    /** Empties one of the server's lists (the server lives outside the sandbox, with its own org.json). */
    public static void emptyServerList(String name) throws Exception {
        // Reads the server's private mData field by reflection, then the named JSON array from it.
        Field data = server.getClass().getDeclaredField("mData");
        data.setAccessible(true);
        // Elements are removed from index 0 one at a time until the array prints as [], so it ends
        // empty whatever its length.
        Object list = data.get(server).getClass().getMethod("getJSONArray", String.class).invoke(data.get(server), name);
        while (!"[]".equals(list.toString())) list.getClass().getMethod("remove", int.class).invoke(list, 0);
    }
}
