/*
 * Launches the main activity with no one logged in and checks the first-run path. Activities and
 * force-update records are fetched from the test server into the local database, and the login
 * screen is started. Backing out of login and resuming the launcher starts login again. Submitting
 * valid credentials there finishes the login activity and leaves a stored current user.
 */
package com.melvonix.onboard;

import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.melvonix.onboard.model.Activity;
import com.melvonix.onboard.model.DaoManager;
import com.melvonix.onboard.model.ForceUpdate;
import com.melvonix.onboard.model.User;
import com.melvonix.onboard.ui.login.LoginActivity;
import com.melvonix.onboard.ui.login.LoginFragmentTest;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class StartAppTest extends AppTestCase {

    @Test
    public void startWithoutUserFetchesDataAndOpensLogin() throws Exception {
        MainActivity main = launch();
        DaoManager daoManager = DaoManager.getInstance();
        // Waits until both local tables hold exactly as many rows as the server's lists, so a
        // partial sync keeps the test waiting instead of letting it assert early.
        waitFor(() -> daoManager.getDaoSession().getActivityDao().count() == new JSONArray(server.list("activities")).length()
                && daoManager.getDaoForClass(ForceUpdate.class).count() == new JSONArray(server.list("forceupdates")).length());
        // At least one stored activity must belong to the introduction stage.
        assertFalse(Activity.STAGE.INTRODUCTION.getActivities(app()).isEmpty());

        // The shadow records intents the launcher started; with no current user the first one must
        // open login.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(com.melvonix.onboard.util.DigiTextView.DIGI_BOLD_FONT);

        // Back on the login screen resumes the launcher, which opens it again; logging in there works.
        Robolectric.buildActivity(LoginActivity.class, next).setup().get().onBackPressed();
        // Pausing and resuming the launcher by hand imitates it coming back to the front after
        // login was left, and that resume is what queues the second login intent read below.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        next = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        LoginFragmentTest.submit(login, "bob", "bob123");
        waitFor(login::isFinishing);
        // The current user read from storage has the account's name, so the login was saved and
        // not only shown.
        assertEquals("Bob Lim", User.getCurrentUser(app()).getName());
    }
}
