/*
 * Exercises the profile screen of the logged-in user, opened from the drawer header photo: its
 * content, the change-password dialog and logout. Password tests open the dialog from the options
 * menu and fill both fields. They check the save button's enabled state, the mismatch error, the
 * request reaching the test server, a refused update, and a reply arriving after the profile is
 * left. Logout tests check that confirming clears stored login and local data and relaunches the
 * main activity in a fresh task, which then starts login. The last test checks that a request made
 * after logout fails.
 */
package com.melvonix.onboard.ui.directory;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.melvonix.onboard.AppTestCase;
import com.melvonix.onboard.MainActivity;
import com.melvonix.onboard.R;
import com.melvonix.onboard.api.WordpressAPI;
import com.melvonix.onboard.model.Activity;
import com.melvonix.onboard.model.DaoManager;
import com.melvonix.onboard.ui.login.LoginActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static com.melvonix.onboard.ui.feed.FeedFragmentTest.emptyServerList;
import static com.melvonix.onboard.ui.feed.FeedFragmentTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileFragmentTest extends AppTestCase {

    /** Bob opens his own profile from the drawer's photo. */
    private static MainActivity openOwnProfile() {
        logIn("bob", "bob123");
        MainActivity main = launch();
        ((NavigationView) main.findViewById(R.id.main_navigation_view)).getHeaderView(0).findViewById(R.id.navheader_iv_profile).performClick();
        // The profile counts as loaded once this text is on screen.
        waitForText(main, "Team photo");
        return main;
    }

    private static AlertDialog menuDialog(MainActivity main, int itemId) {
        // The options item is clicked and the newest dialog returned, which that click is expected
        // to have opened.
        shadowOf(main).clickMenuItem(itemId);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void type(AlertDialog dialog, int id, String text) {
        ((TextInputLayout) dialog.findViewById(id)).getEditText().setText(text);
    }

    @Test
    public void profileShowsUserAndCommentsAndChangesPassword() throws Exception {
        MainActivity main = openOwnProfile();
        waitForText(main, "Finance");
        waitForText(main, "Bob Lim");
        // Three comments by the current user are listed.
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.profile_rv_comments)).getAdapter().getItemCount());

        AlertDialog dialog = menuDialog(main, R.id.action_change_pw);
        type(dialog, R.id.dialog_vg_new_password, "s3cret!");
        type(dialog, R.id.dialog_vg_confirm_password, "s3cret!");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The server's second user record, index 1, must hold the new password before the
        // confirmation text is expected.
        waitFor(() -> new JSONArray(server.list("users")).getJSONObject(1).getString("password").equals("s3cret!"));
        waitForText(main, "Password updated");
        // Logging in again with the new password confirms the change on the server side.
        logIn("bob", "s3cret!");
    }

    @Test
    public void saveIsEnabledOnlyWhenBothFieldsMatchAndARefusedChangeIsReported() throws Exception {
        MainActivity main = openOwnProfile();
        AlertDialog dialog = menuDialog(main, R.id.action_change_pw);
        Button save = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Save starts disabled while both fields are empty.
        assertFalse(save.isEnabled());
        TextInputLayout confirm = (TextInputLayout) dialog.findViewById(R.id.dialog_vg_confirm_password);
        type(dialog, R.id.dialog_vg_new_password, "abc");
        assertFalse(save.isEnabled());
        // With only one field filled, no mismatch error is shown yet.
        assertNull(confirm.getError());
        type(dialog, R.id.dialog_vg_confirm_password, "abd");
        assertFalse(save.isEnabled());
        // Once both fields are filled and differ, the confirm field shows the error.
        assertEquals("Passwords do not match.", confirm.getError().toString());
        type(dialog, R.id.dialog_vg_new_password, "abcd");
        assertFalse(save.isEnabled());
        // Editing the first field clears the confirm error, while save stays disabled because the
        // fields still differ.
        assertNull(confirm.getError());
        type(dialog, R.id.dialog_vg_confirm_password, "abcd");
        // Matching fields enable save and show no error.
        assertTrue(save.isEnabled());
        assertNull(confirm.getError());

        // An emptied user list makes the server refuse the update, so the failure message must
        // appear in the newest dialog.
        emptyServerList("users");
        save.performClick();
        waitFor(() -> viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Couldn't update password") != null);
    }

    @Test
    public void passwordUpdateAnsweredAfterTheProfileWasLeft() throws Exception {
        MainActivity main = openOwnProfile();
        AlertDialog dialog = menuDialog(main, R.id.action_change_pw);
        type(dialog, R.id.dialog_vg_new_password, "s3cret!");
        type(dialog, R.id.dialog_vg_confirm_password, "s3cret!");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The newest dialog after saving is the loading dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        main.onBackPressed(); // the profile is left before the server answers
        // The loading dialog must still be dismissed when the reply comes after the profile is
        // gone.
        waitFor(() -> !loading.isShowing());
    }

    @Test
    public void logoutStartsAFreshTask() {
        MainActivity main = openOwnProfile();
        menuDialog(main, R.id.action_logout).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Peeking leaves the intent queued, so the next call can still take it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        int flags = shadowOf(main).getNextStartedActivity().getFlags();
        // Only the two task flags are masked, so any other flags on the intent do not affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                flags & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void logoutClearsStoredLoginAndDataAndOpensLogin() {
        MainActivity main = openOwnProfile();
        menuDialog(main, R.id.action_logout).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Removal of the stored authorization header is awaited first; the stored user id, users
        // and comments must then be gone too.
        waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(app()).contains(WordpressAPI.KEY_AUTHENTICATION_HEADER));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).contains(WordpressAPI.KEY_CURRENT_USER_ID));
        assertEquals(0, DaoManager.getInstance().getDaoSession().getUserDao().count());
        assertEquals(0, DaoManager.getInstance().getDaoSession().getCommentDao().count());
        Intent relaunch = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        // Building the relaunched main activity with no stored login makes it start login.
        MainActivity relaunched = Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(relaunched).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noRequestCarriesTheLoginAfterLogout() {
        logIn("bob", "bob123");
        // Logout goes straight through the shared client, without the UI.
        WordpressAPI.sharedClient(app()).logout();
        // A Boolean array stays null until the callback runs, so the wait below can tell no answer
        // from a failure.
        Boolean[] posted = new Boolean[1];
        WordpressAPI.sharedClient(app()).postCommentForActivity(new Activity(113L), "Hi", (success, error) -> posted[0] = success);
        waitFor(() -> posted[0] != null);
        // A comment posted after logout must report failure.
        assertFalse(posted[0]);
    }
}
