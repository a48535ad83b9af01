package com.melvonix.aptlogincomponent;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.melvonix.aptlogincomponent.example.ExampleLoginActivity;
import com.melvonix.onboard.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The app offers neither sign-up nor password reset, so the component's example caller hosts it here. */
public class APTLoginActivityTest extends AppTestCase {

    @Test
    public void signUpChecksItsFormThenLoginAndResetAnswer() {
        ActivityController<ExampleLoginActivity> controller = Robolectric.buildActivity(ExampleLoginActivity.class).setup();
        ExampleLoginActivity host = controller.get();
        host.findViewById(R.id.resetPasswordButton).performClick();
        AlertDialog reset = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) reset.findViewById(R.id.emailEditText)).setText("dan@example.com");
        reset.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A reset link is on its way to dan@example.com", ShadowToast.getTextOfLatestToast());

        host.findViewById(R.id.signUpButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        host = controller.recreate().get();  // turning the device keeps the sign-up form
        assertEquals(host.getString(R.string.signup_required_input_validation_message), submit(host, "dan", "pw1", ""));
        assertEquals(host.getString(R.string.signup_password_match_validation_message), submit(host, "dan", "pw1", "pw2"));
        submit(host, "dan", "pw1", "pw1");
        assertEquals("Signed up as dan", ShadowToast.getTextOfLatestToast());

        // Back on the login form: the new account logs in, a wrong password gets the error dialog.
        assertEquals("Invalid username or password.", submit(host, "dan", "pw2", null));
        submit(host, "dan", "pw1", null);
        assertEquals("Logged in as dan", ShadowToast.getTextOfLatestToast());
    }

    /** A host on its own layout and container, whose sign-up form has its own layout and button. */
    public static class CustomHost extends ExampleLoginActivity {
        @Override protected int getLayoutResourceId() { return R.layout.activity_main; }
        @Override protected int getContentResourceId() { return R.id.main_container; }
        @Override protected Class getSignUpFragmentClass() { return CustomSignUp.class; }
    }

    public static class CustomSignUp extends ExampleLoginActivity.SignUp {
        @Override protected int getLayoutResourceId() { return R.layout.fragment_ask_hr; }
        @Override protected int getSignUpButtonId() { return R.id.askhr_btn_send; }
    }

    @Test
    public void signUpOpensInTheHostsOwnContainerAndLayout() {
        CustomHost host = Robolectric.buildActivity(CustomHost.class).setup().get();
        host.findViewById(R.id.signUpButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(host.findViewById(R.id.askhr_btn_send)).getOnClickListener());
    }

    /**
     * Fills the shown form (sign-up with a repeated password, else login), taps its button and
     * gives the message of the latest dialog.
     */
    private static String submit(ExampleLoginActivity host, String username, String password, String repeat) {
        ((EditText) host.findViewById(R.id.usernameEditText)).setText(username);
        ((EditText) host.findViewById(R.id.passwordEditText)).setText(password);
        if (repeat != null) ((EditText) host.findViewById(R.id.repeatPasswordEditText)).setText(repeat);
        host.findViewById(repeat != null ? R.id.signUpButton : R.id.loginButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
