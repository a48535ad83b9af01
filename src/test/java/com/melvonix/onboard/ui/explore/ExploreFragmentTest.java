/*
 * Robolectric test that logs in, opens the explore screen from the navigation drawer and checks
 * each row of its activities list. It checks the titles, the play-button marker, and where a tap
 * on each featured image leads: a web page, the video player, or an in-app screen that back leaves
 * again. It then checks the four link icons on the row after the titles, including the account
 * picker that one of them opens. Scrolling and waiting come from FeedFragmentTest's static
 * helpers, and webPageUrl turns the next started intent into a running web screen to read what it
 * loaded.
 */
package com.melvonix.onboard.ui.explore;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.melvonix.onboard.AppTestCase;
import com.melvonix.onboard.MainActivity;
import com.melvonix.onboard.R;
import com.melvonix.onboard.model.DaoManager;
import com.melvonix.onboard.ui.common.OBDYoutubePlayerActivity;
import com.melvonix.ui.web.APTWebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static com.melvonix.onboard.ui.feed.FeedFragmentTest.openAs;
import static com.melvonix.onboard.ui.feed.FeedFragmentTest.row;
import static com.melvonix.onboard.ui.feed.FeedFragmentTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ExploreFragmentTest extends AppTestCase {

    /**
     * Clicks the view with this id inside the explore list's row at position; row first waits
     * until that row is laid out, so the click never hits a missing view.
     */
    private static void tap(MainActivity main, int position, int id) {
        row(main, R.id.explore_rv_activities, position, id).performClick();
    }

    /** The URL the web page screen that was just opened loads. */
    private static String webPageUrl(MainActivity main) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call reads the
        // activity started by the tap just before it, and the taps must stay in this order.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The web activity is built and set up with that intent so its WebView receives the load;
        // the WebView shadow records the URL, which is read back here.
        APTWebViewActivity web = Robolectric.buildActivity(APTWebViewActivity.class, intent).setup().get();
        return shadowOf((WebView) web.findViewById(R.id.apt__webview)).getLastLoadedUrl();
    }

    @Test
    public void exploreOpensEachActivityByItsFormatAndTheSocialLinks() {
        MainActivity main = openAs("bob", "bob123", R.id.main_nav_explore);
        String[] titles = {"About the company", "Welcome from the CEO", "A day in the life", "Our offices", "Our brand and values"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) row(main, R.id.explore_rv_activities, i, R.id.explorerow_tv_title)).getText().toString());
            // The play button marks a single video only.
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, row(main, R.id.explore_rv_activities, i, R.id.explorerow_iv_play_btn).getVisibility());
        }

        tap(main, 0, R.id.explorerow_iv_featuredimage);
        // Row 0 opens a web page, row 1 starts the video player with its video id, and rows 2 to 4
        // open screens inside the app.
        assertEquals("https://www.example.com/about", webPageUrl(main));
        tap(main, 1, R.id.explorerow_iv_featuredimage);
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(OBDYoutubePlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("CnxTwbEqkXs", video.getStringExtra("PARAM_YOUTUBE_ID"));
        tap(main, 2, R.id.explorerow_iv_featuredimage);
        // Each in-app screen is left with back so the explore list is shown again before the next
        // row is tapped.
        waitForText(main, "In the field");
        main.onBackPressed();
        tap(main, 3, R.id.explorerow_iv_featuredimage);
        waitForText(main, "Head office");
        main.onBackPressed();
        tap(main, 4, R.id.explorerow_iv_featuredimage);
        waitForText(main, "Our values");
        main.onBackPressed();

        // Position 5 is the row after the five titled activities; it holds the link icons, and
        // each icon opens the web screen with its link from the string resources.
        tap(main, 5, R.id.explorerow_iv__fb);
        assertEquals(app().getString(R.string.digi_fb_link), webPageUrl(main));
        tap(main, 5, R.id.explorerow_iv__instagram);
        assertEquals(app().getString(R.string.digi_instagram_link), webPageUrl(main));
        tap(main, 5, R.id.explorerow_iv__youtube);
        assertEquals(app().getString(R.string.digi_youtube_link), webPageUrl(main));
        tap(main, 5, R.id.explorerow_iv__twitter);
        // This icon opens a dialog listing two accounts instead of a page; clicking list position
        // 1 opens the second account's link.
        AlertDialog accounts = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, accounts.getListView().getCount());
        accounts.getListView().performItemClick(null, 1, 1);
        assertEquals(app().getString(R.string.digi_twitter_digizen_link), webPageUrl(main));

        // A video activity without videos shows no play button.
        DaoManager.getInstance().getDaoSession().getActivityDao().load(102L).getVideoUrls().clear();
        ((RecyclerView) main.findViewById(R.id.explore_rv_activities)).getAdapter().notifyDataSetChanged();
        // The stored activity 102, the one bound at row 1, has its video URL list emptied and the
        // adapter is told to rebind, so row 1 must now hide its play button.
        waitFor(() -> true);
        assertEquals(View.GONE, row(main, R.id.explore_rv_activities, 1, R.id.explorerow_iv_play_btn).getVisibility());
    }
}
