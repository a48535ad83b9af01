/*
 * Tests the journey pager and the start button on each stage page. Completing all of a stage's
 * activities moves the user to the next stage locally and on the server, also after a resume and
 * when the journey is left before the server answers. The button text follows the user's progress,
 * a locked stage shows an alert instead of opening, and a user without a joining date gets an
 * error dialog. startButton is also used by StageFragmentTest, whose helpers this class imports
 * statically.
 */
package com.melvonix.onboard.ui.journey;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvonix.onboard.AppTestCase;
import com.melvonix.onboard.MainActivity;
import com.melvonix.onboard.R;
import com.melvonix.onboard.model.Activity;
import com.melvonix.onboard.model.DaoManager;
import com.melvonix.onboard.model.User;
import com.melvonix.onboard.ui.common.OBDYoutubePlayerActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.melvonix.onboard.model.Activity.STAGE.*;
import static com.melvonix.onboard.ui.journey.StageFragmentTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JourneyFragmentTest extends AppTestCase {

    /** Pages the journey to the stage and returns that page's start button. */
    static Button startButton(MainActivity main, Activity.STAGE stage) {
        // screen is StageFragmentTest's helper for the fragment in the main container.
        Fragment journey = screen(main);
        ((ViewPager) journey.getView().findViewById(R.id.journey_view_pager)).setCurrentItem(stage.ordinal(), false);
        // The pager builds the new page's fragment only after the main looper runs, so the search
        // below waits for that.
        idle();
        // The pager may hold several pages, so the page is matched by its stage-number argument;
        // null entries in the fragment list are skipped.
        for (Fragment page : journey.getChildFragmentManager().getFragments()) {
            if (page != null && page.getArguments().getInt("PARAM_STAGE_NUMBER") == stage.ordinal()) {
                return (Button) page.getView().findViewById(R.id.journeystagesummary_btn_start);
            }
        }
        // Null when the pager has not created a fragment for that stage.
        return null;
    }

    private static int serverStage(String username) throws JSONException {
        JSONArray users = new JSONArray(server.list("users"));
        // Loops until the username matches; a missing name runs past the array's end, where
        // getJSONObject throws JSONException and the test fails.
        for (int i = 0; ; i++) {
            if (users.getJSONObject(i).getString("username").equals(username)) return users.getJSONObject(i).getInt("stage");
        }
    }

    private static void waitForBackground(MainActivity main, int resId) {
        ImageView background = (ImageView) screen(main).getView().findViewById(R.id.journey_stage_background);
        // The background's drawable shadow records the resource it was created from, which is
        // compared with the expected image.
        waitFor(() -> shadowOf(background.getDrawable()).getCreatedFromResId() == resId);
    }

    @Test
    public void completedStageMovesUserOn() throws Exception {
        logIn("erin", "erin123");
        // The activities must be stored before their baselines are set, or getActivities would
        // find none to complete.
        waitForActivities();
        // Every Introduction activity is completed before launch, so the journey finds the stage
        // finished when it first shows.
        for (Activity activity : INTRODUCTION.getActivities(app())) activity.setBaseline(Activity.COMPLETION.COMPLETED);
        MainActivity main = launch();
        waitFor(() -> viewWithText(main.getWindow().getDecorView(), "Progress saved to server.") != null);
        assertNotNull(viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Awesome!"));
        // Erin's stage on the server is now Port-in, and the Introduction page's button reads
        // Completed.
        assertEquals(PORT_IN.ordinal(), serverStage("erin"));
        assertEquals("Completed", startButton(main, INTRODUCTION).getText().toString());

        ((NavigationView) main.findViewById(R.id.main_navigation_view)).getMenu().performIdentifierAction(R.id.main_nav_journey, 0);
        idle();
        ViewPager pager = (ViewPager) screen(main).getView().findViewById(R.id.journey_view_pager);
        // The pager has one page per stage.
        assertEquals(Activity.STAGE.COUNT, pager.getAdapter().getCount());
        // Selecting the journey again opens it on the Explore page, not on the first stage.
        assertEquals(EXPLORE.ordinal(), pager.getCurrentItem());
        waitForBackground(main, R.drawable.bg_welcome_albernmurty);
        pager.setCurrentItem(PORT_IN.ordinal());
        waitForBackground(main, R.drawable.background_portinday1);
    }

    @Test
    public void stageMovesOnAfterAResumeWithPagesLetGoAndAnAnswerAfterTheJourneyWasLeft() throws Exception {
        logIn("erin", "erin123");
        waitForActivities();
        // The controller is kept so the test can drive the activity through pause, stop and
        // resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Paged on, the pager lets the first pages go; Introduction is completed and the app resumes.
        startButton(main, GET_DIGIFIED);
        // Paging to Get digified first lets the pager drop the early pages; Introduction is then
        // completed while they are gone.
        for (Activity activity : INTRODUCTION.getActivities(app())) activity.setBaseline(Activity.COMPLETION.COMPLETED);
        controller.pause().stop().restart().start().resume();
        idle();

        // Its page shown again moves Erin on; the journey is left before the server answers.
        ((ViewPager) screen(main).getView().findViewById(R.id.journey_view_pager)).setCurrentItem(INTRODUCTION.ordinal(), false);
        ((NavigationView) main.findViewById(R.id.main_navigation_view)).getMenu().performIdentifierAction(R.id.main_nav_feed, 0);
        // Runs the navigation to the feed at once, so the journey fragment is gone before the
        // server replies.
        main.getSupportFragmentManager().executePendingTransactions();
        long erin = User.getCurrentUser(app()).getId();
        // A new session reads the user from the database rather than from the shared session's
        // cached entity, so the wait sees the stored stage.
        waitFor(() -> DaoManager.getInstance().getDaoMaster().newSession().getUserDao().load(erin).getStage() == PORT_IN.ordinal());
    }

    @Test
    public void startButtonWithoutAUserOpensNothing() {
        // No login here, so there is no current user when the start button is tapped.
        waitForActivities();
        MainActivity main = launch();
        startButton(main, INTRODUCTION).performClick();
        idle();
        assertTrue(screen(main) instanceof JourneyFragment);
    }

    @Test
    public void noJoiningDateShowsError() {
        // Carol is a seed user with no joining date; starting the app as her shows that message.
        start("carol");
        assertEquals(app().getString(R.string.error_no_joining_date_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void startButtonFollowsTheUsersStage() throws Exception {
        MainActivity main = start("bob");
        assertEquals("Completed", startButton(main, INTRODUCTION).getText().toString());
        assertEquals("Completed", startButton(main, PORT_IN).getText().toString());
        assertEquals("Start", startButton(main, GET_ACTIVITED).getText().toString());
        // Completing the third Get activated activity changes that stage's button to Continue
        // (1/4), checked after the Explore tap.
        GET_ACTIVITED.getActivities(app()).get(2).setBaseline(Activity.COMPLETION.COMPLETED);
        // The Explore page's start button starts the video player with its video id.
        startButton(main, EXPLORE).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(OBDYoutubePlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("CnxTwbEqkXs", video.getStringExtra("PARAM_YOUTUBE_ID"));
        assertEquals("Continue (1/4)", startButton(main, GET_ACTIVITED).getText().toString());

        // A stage beyond the user's reach shows LOCKED, and a tap only shows the locked alert.
        Button locked = startButton(main, GET_DIGIFIED);
        assertEquals("LOCKED", locked.getText().toString());
        locked.performClick();
        idle();
        assertEquals(app().getString(R.string.stage_locked_alert_dialog_title), dialogTitle());
        assertTrue(screen(main) instanceof JourneyFragment);

        // Opening Get activated and going back keeps the button text and records that stage for
        // Bob on the server.
        startButton(main, GET_ACTIVITED).performClick();
        idle();
        assertTrue(screen(main) instanceof StageFragment);
        main.onBackPressed();
        idle();
        assertEquals("Continue (1/4)", startButton(main, GET_ACTIVITED).getText().toString());
        assertEquals(GET_ACTIVITED.ordinal(), serverStage("bob"));
    }
}
