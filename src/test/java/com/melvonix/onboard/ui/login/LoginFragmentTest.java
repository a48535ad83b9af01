/*
 * Tests the login screen reached by launching the app with no stored user. A valid login stores
 * the user and the username preference and finishes the screen. An empty password, a wrong
 * password and an unknown username each show their own dialog message, while the screen stays open
 * and no user is stored. message reads the latest alert dialog only while it is still showing.
 */
package com.melvonix.onboard.ui.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.melvonix.onboard.AppTestCase;
import com.melvonix.onboard.MainActivity;
import com.melvonix.onboard.R;
import com.melvonix.onboard.api.WordpressAPI;
import com.melvonix.onboard.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginFragmentTest extends AppTestCase {

    @Test
    public void logInStoresUserAndClosesLogin() {
        LoginActivity login = openLogin();
        submit(login, "bob", "bob123");
        // The login answer arrives asynchronously, so the test polls until the activity finishes.
        waitFor(login::isFinishing);
        assertEquals("Bob Lim", User.getCurrentUser(app()).getName());
        assertEquals("bob", PreferenceManager.getDefaultSharedPreferences(app()).getString(WordpressAPI.KEY_LOGIN_USERNAME, null));
    }

    @Test
    public void loginErrorsShowTheirDialogs() {
        LoginActivity login = openLogin();
        // An empty password is rejected at once without a server call, so no wait is needed.
        submit(login, "bob", "");
        assertEquals(login.getString(R.string.login_required_input_validation_message), message());
        submit(login, "bob", "wrong");
        // Server errors arrive later and are polled: wrong credentials for a known user, and a
        // generic message for an unknown one.
        waitFor(() -> login.getString(R.string.error_invalid_credentials).equals(message()));
        submit(login, "nobody", "wrong");
        waitFor(() -> login.getString(R.string.generic_error_message).equals(message()));
        assertFalse(login.isFinishing());
        assertNull(User.getCurrentUser(app()));
    }

    /** The login screen the launcher opens when no user is stored. */
    private static LoginActivity openLogin() {
        MainActivity main = launch();
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    public static void submit(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.usernameEditText)).setText(username);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog was shown or the latest one was dismissed.
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }
}
