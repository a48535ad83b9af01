package com.melvonix.aptlogincomponent;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.melvonix.onboard.AppTestCase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The app offers neither sign-up nor password reset, so a caller of its own hosts the component here. */
public class APTLoginActivityTest extends AppTestCase {
    static final List<String> sCalls = new ArrayList<>();

    public static class Controller extends APTLoginController {
        @Override public void login(String username, String password, APTLoginControllerListener listener) { }
        @Override public void loginWithFacebook(android.app.Activity activity, APTLoginControllerListener listener) { }
        @Override public void signUpWithFacebook(android.app.Activity activity, APTLoginControllerListener listener) { }
        @Override public void resetPassword(String email, APTLoginControllerListener listener) {
            sCalls.add("reset " + email);
            listener.onComplete(null, true, null);
        }
        @Override public void signUp(String username, String password, HashMap<String, Object> attributes, APTLoginControllerListener listener) {
            sCalls.add("signUp " + username + " " + password);
            listener.onComplete(null, true, null);
        }
    }

    public static class Login extends APTLoginFragment {
        public Login() { setLoginController(new Controller()); }
    }

    public static class SignUp extends APTSignUpFragment {
        public SignUp() { setLoginController(new Controller()); }
    }

    public static class Host extends APTLoginActivity {
        @Override protected Class getLoginFragmentClass() { return Login.class; }
        @Override protected Class getSignUpFragmentClass() { return SignUp.class; }
    }

    @Test
    public void signUpChecksItsFormAndResetSendsTheEmail() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.findViewById(R.id.resetPasswordButton).performClick();
        AlertDialog reset = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) reset.findViewById(R.id.emailEditText)).setText("dan@example.com");
        reset.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("reset dan@example.com", sCalls.get(0));

        host.findViewById(R.id.signUpButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(host.getString(R.string.signup_required_input_validation_message), signUp(host, "dan", "pw1", ""));
        assertEquals(host.getString(R.string.signup_password_match_validation_message), signUp(host, "dan", "pw1", "pw2"));
        assertEquals(1, sCalls.size());
        signUp(host, "dan", "pw1", "pw1");
        assertEquals("signUp dan pw1", sCalls.get(1));
    }

    /** Fills the sign-up form, taps its button and gives the message of the dialog then shown. */
    private static String signUp(Host host, String username, String password, String repeat) {
        ((EditText) host.findViewById(R.id.usernameEditText)).setText(username);
        ((EditText) host.findViewById(R.id.passwordEditText)).setText(password);
        ((EditText) host.findViewById(R.id.repeatPasswordEditText)).setText(repeat);
        host.findViewById(R.id.signUpButton).performClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
