/*
 * Tests the stage screen's activity cards and holds the helpers the journey tests share. start
 * logs in a seed user whose password is the username plus 123 and waits until every server
 * activity is stored; openStage backs out to the journey and taps a stage's start button; card
 * scrolls the list until a title shows and returns its clickable card. The tests check card order
 * by priority, expanding, the due-days dialog and completing from it, the comments button, and
 * which screen a second tap on a card opens for web, text, photo and comment activities.
 */
package com.melvonix.onboard.ui.journey;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvonix.onboard.AppTestCase;
import com.melvonix.onboard.MainActivity;
import com.melvonix.onboard.R;
import com.melvonix.onboard.model.Activity;
import com.melvonix.onboard.model.DaoManager;
import com.melvonix.onboard.ui.common.OBDWebViewFragment;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.melvonix.onboard.model.Activity.STAGE.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StageFragmentTest extends AppTestCase {

    public static void idle() {
        // Advances the main looper's clock by one second and runs every task that falls due, so
        // posted work and short delays finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public static void waitForActivities() {
        // Waits until the stored activity count equals the length of the server's activity list.
        waitFor(() -> DaoManager.getInstance().getDaoSession().getActivityDao().count() == new JSONArray(server.list("activities")).length());
    }

    /** Logs in as a seed user and, once the activities are stored, starts the app. */
    public static MainActivity start(String user) {
        logIn(user, user + "123");
        waitForActivities();
        return launch();
    }

    public static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Goes back to the journey and opens the stage from its page. */
    public static void openStage(MainActivity main, Activity.STAGE stage) {
        // Presses back until the main container shows the journey, since a stage or comment screen
        // may be on top.
        while (!(screen(main) instanceof JourneyFragment)) {
            main.onBackPressed();
            idle();
        }
        JourneyFragmentTest.startButton(main, stage).performClick();
        idle();
    }

    /** The card of the activity with that title, scrolled into view. */
    public static View card(MainActivity main, String title) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.stage_rv_activities);
        // Scrolls to positions 0 through 8 in turn, stopping as soon as the title is bound; for
        // example a card at position 5 is found after scrolling to position 5 at the latest.
        for (int i = 0; i < 9 && viewWithText(list, title) == null; i++) {
            list.scrollToPosition(i);
            idle();
        }
        // The title's text view has no click listener, so the loop climbs to the card view that
        // has one.
        View card = viewWithText(list, title);
        while (!card.hasOnClickListeners()) card = (View) card.getParent();
        return card;
    }

    public static void tap(MainActivity main, String title) {
        card(main, title).performClick();
        idle();
    }

    public static double storedProgress(long id) {
        // Uses a new session so the progress comes from the database, not a cached entity.
        return DaoManager.getInstance().getDaoMaster().newSession().getActivityDao().load(id).getUserProgress();
    }

    public static long commentsShownFor(MainActivity main) {
        assertTrue(screen(main) instanceof ActivityCommentsFragment);
        // The comment screen's activity-id argument tells which activity it was opened for.
        return screen(main).getArguments().getLong(ActivityCommentsFragment.PARAM_ACTIVITY_ID);
    }

    public static String dialogTitle() {
        // Reads the title view of the latest dialog by the alertTitle id.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString();
    }

    /** Taps the card's due-days button and returns the dialog's title. */
    private static String dueDialog(MainActivity main, String title) {
        card(main, title).findViewById(R.id.stage_btn_due_days).performClick();
        idle();
        return dialogTitle();
    }

    private static void press(int button) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void cardsExpandAndShowTheirStatus() {
        MainActivity main = start("bob");
        openStage(main, GET_ACTIVITED);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.stage_rv_activities);
        // Get activated has four cards, and each card's priority is higher than the next one's, so
        // they are in descending priority order.
        assertEquals(4, list.getAdapter().getItemCount());
        for (int i = 1; i < 4; i++) {
            list.scrollToPosition(i);
            idle();
            assertTrue(((ActivityViewHolder) list.findViewHolderForAdapterPosition(i - 1)).getActivity().getPriority()
                    > ((ActivityViewHolder) list.findViewHolderForAdapterPosition(i)).getActivity().getPriority());
        }

        // A first tap expands the card and stores the EXPANDED baseline as activity 132's
        // progress.
        tap(main, "Benefits enrolment");
        assertEquals(Activity.COMPLETION.EXPANDED.progressBaseline(), storedProgress(132), 0);
        String due = ((Button) card(main, "Benefits enrolment").findViewById(R.id.stage_btn_due_days)).getText().toString();
        // The due button reads Due in N day(s), and its dialog repeats that text as title.
        assertTrue(due.matches("Due in \\d+ day\\(s\\)"));
        assertEquals(due, dueDialog(main, "Benefits enrolment"));
        press(BUTTON_NEGATIVE);
        tap(main, "Products and services");
        assertEquals("Overdue", dueDialog(main, "Products and services"));
        press(BUTTON_NEGATIVE);

        // Team photo is due in the same number of days; its dialog's positive button completes
        // activity 133, after which the button and dialog both read Completed.
        tap(main, "Team photo");
        assertEquals(due, dueDialog(main, "Team photo"));
        press(BUTTON_POSITIVE);
        assertEquals(1.0, storedProgress(133), 0);
        assertEquals("COMPLETED", ((Button) card(main, "Team photo").findViewById(R.id.stage_btn_due_days)).getText().toString());
        assertEquals("Completed", dueDialog(main, "Team photo"));
        press(BUTTON_NEGATIVE);

        // The comments button opens the comment screen for activity 133.
        card(main, "Team photo").findViewById(R.id.stage_btn_comments).performClick();
        idle();
        assertEquals(133, commentsShownFor(main));

        // A shorter list while a later card is expanded expands the first one again.
        StageActivitiesAdapter cards = (StageActivitiesAdapter) list.getAdapter();
        java.util.List<Activity> stage = GET_ACTIVITED.getActivities(app());
        // The fourth card is expanded, then the list is cut to the first card only, which removes
        // the expanded card.
        cards.expandActivity(stage.get(3));
        cards.setActivities(stage.subList(0, 1));
        assertEquals(stage.get(0), cards.getExpandedActivity());
    }

    @Test
    public void webLinkOpensTheOneLinkOrTheList() {
        MainActivity main = start("grace");
        openStage(main, PORT_IN);
        // A first tap expands and a second opens: a single link loads in the web view and
        // completes activity 124.
        tap(main, "IT policies");
        tap(main, "IT policies");
        OBDWebViewFragment web = (OBDWebViewFragment) screen(main);
        assertEquals("https://www.example.com/it-policies", shadowOf(web.getWebView()).getLastLoadedUrl());
        assertEquals(1.0, storedProgress(124), 0);

        openStage(main, GET_DIGIFIED);
        // Learning portal opens the comment screen for 142 instead, and its progress stays below
        // 1.
        tap(main, "Learning portal");
        tap(main, "Learning portal");
        assertEquals(142, commentsShownFor(main));
        assertTrue(storedProgress(142) < 1);
    }

    @Test
    public void textAndPhotoAndCommentOpenComments() {
        MainActivity main = start("bob");
        openStage(main, PORT_IN);
        // The second tap on this activity opens the comment screen and completes 123, while
        // Introduce yourself, activity 113, only keeps the EXPANDED baseline.
        tap(main, "Share your first day");
        tap(main, "Share your first day");
        assertEquals(123, commentsShownFor(main));
        assertEquals(1.0, storedProgress(123), 0);

        openStage(main, INTRODUCTION);
        tap(main, "Introduce yourself");
        tap(main, "Introduce yourself");
        assertEquals(113, commentsShownFor(main));
        assertEquals(Activity.COMPLETION.EXPANDED.progressBaseline(), storedProgress(113), 0);
    }
}
