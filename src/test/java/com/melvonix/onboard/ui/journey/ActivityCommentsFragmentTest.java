/*
 * Tests the comment screen of journey activities: posting a comment, and a venue row that checks
 * in while a beacon is in range. openStage pages the journey to a stage and taps its start button;
 * tap finds a view by its shown text in the front dialog or the activity window and clicks it or
 * its nearest clickable parent. progress reads an activity's stored user progress, so each test
 * can check that its activity ended completed.
 */
package com.melvonix.onboard.ui.journey;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.melvonix.onboard.AppTestCase;
import com.melvonix.onboard.MainActivity;
import com.melvonix.onboard.R;
import com.melvonix.onboard.model.Activity;
import com.melvonix.onboard.model.DaoManager;
import com.melvonix.onboard.ui.common.OBDPhotoFragment;
import com.melvonix.onboard.util.OBDBeaconManagerTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/**
 * Every test in this class runs on a 411 by 891 dp screen.
 */
@Config(qualifiers = "w411dp-h891dp")
public class ActivityCommentsFragmentTest extends AppTestCase {

    /** Opens a stage as a user does: swipes the journey to its page and taps its start button. */
    public static StageFragment openStage(MainActivity main, Activity.STAGE stage) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.journey_view_pager);
        // The page is switched without animation, and the adapter is asked for the page object at
        // the stage's ordinal, which is the fragment holding the start button.
        pager.setCurrentItem(stage.ordinal(), false);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, stage.ordinal());
        page.getView().findViewById(R.id.journeystagesummary_btn_start).performClick();
        // The start button opens the stage through a fragment transaction, so the test waits until
        // the container shows the stage screen.
        waitFor(() -> shown(main) instanceof StageFragment);
        return (StageFragment) shown(main);
    }

    public static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Taps the shown view with this text (in the latest dialog while one shows), or its nearest parent that takes taps. */
    public static void tap(MainActivity main, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog counts only while it is still showing; otherwise the activity window is
        // searched, so a dismissed dialog does not hide the screen behind it.
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : main.getWindow().getDecorView();
        waitFor(() -> viewWithText(root, text) != null);
        // The text view itself often has no click listener, so the loop climbs to the first parent
        // that has one, such as a card or a button.
        View view = viewWithText(root, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        waitFor(() -> true);
    }

    public static double progress(long activityId) {
        // Reads through the shared DAO session, so the value reflects any in-memory update the
        // screens made to the activity entity.
        return DaoManager.getInstance().getDaoSession().getActivityDao().load(activityId).getUserProgress();
    }

    @Test
    public void commentIsPostedReloadedAndCompletesCommentActivity() throws Exception {
        logIn("erin", "erin123");
        MainActivity main = launch();
        openStage(main, Activity.STAGE.INTRODUCTION);
        tap(main, "Introduce yourself");
        tap(main, "Comment");
        waitFor(() -> viewWithText(main.getWindow().getDecorView(), "Say hello to your fellow new joiners.") != null
                && viewWithText(main.getWindow().getDecorView(), "Hi everyone, Bob from Finance here.") != null);
        // The comment count is taken before sending so the new comment can be found at index
        // before.
        int before = new JSONArray(server.list("comments")).length();

        // Send with an empty box posts nothing: the count checked below rises by one only.
        tap(main, "Send");
        EditText box = (EditText) main.findViewById(R.id.activitycomments_et_comment);
        box.setText("Hello from Erin");
        tap(main, "Send");
        // A successful post clears the box and the comment list is reloaded to show the new text.
        waitFor(() -> box.length() == 0 && viewWithText(main.getWindow().getDecorView(), "Hello from Erin") != null);

        JSONArray comments = new JSONArray(server.list("comments"));
        assertEquals(before + 1, comments.length());
        JSONObject posted = comments.getJSONObject(before);
        // The new comment sits last on the server with activity 113, user 14 and the typed text.
        assertEquals("113 14 Hello from Erin", posted.get("activity") + " " + posted.get("user") + " " + posted.get("content"));
        // Posting the comment completes activity 113.
        assertEquals(1.0, progress(113), 0);
    }

    @Test
    public void venueRowChecksInAndOffersItsSuccessImage() {
        // Set before login and launch, so the venue check-in finds beacon 2 when the stage opens.
        OBDBeaconManagerTest.beaconInRange(2);
        logIn("frank", "frank123");
        MainActivity main = launch();
        openStage(main, Activity.STAGE.PORT_IN);
        tap(main, "Comment");
        ImageView header = (ImageView) main.findViewById(R.id.activitycomments_iv_feature);
        waitFor(() -> ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth() == 96);  // the served picture
        // Tapping the venue row shows the success dialog, and its View button opens the photo
        // screen with the venue name as caption.
        tap(main, "Reception");
        waitFor(() -> viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Welcome to the office!") != null);
        tap(main, "View");

        waitFor(() -> shown(main) instanceof OBDPhotoFragment);
        assertEquals("Reception", ((OBDPhotoFragment) shown(main)).getCaptionTextView().getText().toString());
        // The check-in completes activity 121.
        assertEquals(1.0, progress(121), 0);
    }
}
