/*
 * An example caller of the login component: its login and sign-up fragments on the component's
 * default apt__ layouts, and a controller that keeps the accounts signed up in memory. Start it
 * with: bash build/start.sh com.melvonix.aptlogincomponent.example.ExampleLoginActivity
 */
package com.melvonix.aptlogincomponent.example;

import android.app.Activity;
import android.widget.Toast;

import com.melvonix.aptlogincomponent.APTLoginActivity;
import com.melvonix.aptlogincomponent.APTLoginController;
import com.melvonix.aptlogincomponent.APTLoginFragment;
import com.melvonix.aptlogincomponent.APTSignUpFragment;

import java.util.HashMap;
import java.util.Map;

public class ExampleLoginActivity extends APTLoginActivity {

    @Override
    protected Class getLoginFragmentClass() {
        return Login.class;
    }

    @Override
    protected Class getSignUpFragmentClass() {
        return SignUp.class;
    }

    /** Sign-up adds an account, login checks against them, reset answers for the email it is given. */
    public static class Controller extends APTLoginController {
        private static final Map<String, String> sAccounts = new HashMap<>();

        @Override
        public void login(String username, String password, APTLoginControllerListener listener) {
            if (password.equals(sAccounts.get(username))) {
                listener.onComplete("Logged in as " + username, true, null);
            } else {
                listener.onComplete(null, false, new Exception("Invalid username or password."));
            }
        }

        @Override
        public void signUp(String username, String password, HashMap<String, Object> userAttributes, APTLoginControllerListener listener) {
            sAccounts.put(username, password);
            listener.onComplete("Signed up as " + username, true, null);
        }

        @Override
        public void resetPassword(String email, APTLoginControllerListener listener) {
            listener.onComplete("A reset link is on its way to " + email, true, null);
        }

        @Override
        public void loginWithFacebook(Activity loginViewController, APTLoginControllerListener listener) {
            listener.onComplete(null, false, new Exception("Facebook login is not offered here."));
        }

        @Override
        public void signUpWithFacebook(Activity signUpViewController, APTLoginControllerListener listener) {
            listener.onComplete(null, false, new Exception("Facebook login is not offered here."));
        }
    }

    /** Shows a login or reset result: the answer as a message, a failure in the component's error dialog. */
    public static class Login extends APTLoginFragment implements APTLoginController.APTLoginControllerListener {
        public Login() {
            setLoginController(new Controller());
            setLoginCompletionListener(this);
        }

        @Override
        public void onComplete(Object responseObject, boolean succeeded, Exception e) {
            if (succeeded) Toast.makeText(getActivity(), responseObject.toString(), Toast.LENGTH_LONG).show();
            else showSimpleErrorDialog(e.getLocalizedMessage());
        }
    }

    /** Shows the sign-up result; once signed up, the login form comes back. */
    public static class SignUp extends APTSignUpFragment implements APTLoginController.APTLoginControllerListener {
        public SignUp() {
            setLoginController(new Controller());
            setSignUpCompletionListener(this);
        }

        @Override
        public void onComplete(Object responseObject, boolean succeeded, Exception e) {
            Toast.makeText(getActivity(), responseObject.toString(), Toast.LENGTH_LONG).show();
            getFragmentManager().popBackStack();
        }
    }
}
