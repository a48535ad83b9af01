package com.melvonix.onboard.api;

import android.app.Activity;
import android.content.Context;

import com.melvonix.aptlogincomponent.APTLoginController;
import com.melvonix.network.volley.APTJsonVolleyError;
import com.melvonix.onboard.model.OBDModelObject;

import java.util.HashMap;

/**
 * Login Controller for the application; only username/password login is handled.
 */
public class OBDLoginController extends APTLoginController {

    private Context mContext;

    /**
     * The context is kept so every login call can reach the shared WordpressAPI client.
     */
    public OBDLoginController(Context context) {
        mContext = context;
    }

    /**
     * Sign up is not supported; does nothing.
     */
    @Override
    public void signUp(String username, String password, HashMap<String, Object> userData, final APTLoginControllerListener listener) {
    }

    /**
     * Login to server using username and password
     */
    @Override
    public void login(String username, String password, final APTLoginControllerListener listener) {
        // Login is handed to the shared WordpressAPI client, and its result object, success flag
        // and error are passed on unchanged.
        WordpressAPI.sharedClient(mContext).login(username, password, new WordpressAPI.OnLoginCompleteListener() {
            @Override
            public void onComplete(OBDModelObject restObject, boolean success, APTJsonVolleyError error) {
                // A null listener is allowed, and the result is then dropped.
                if (listener != null)
                    listener.onComplete(restObject, success, error);
            }
        });
    }

    /**
     * Facebook sign up is not supported; does nothing.
     */
    @Override
    public void signUpWithFacebook(final Activity activity, final APTLoginControllerListener listener) {

    }

    /**
     * Facebook login is not supported; does nothing.
     */
    @Override
    public void loginWithFacebook(Activity activity, final APTLoginControllerListener listener) {

    }

    /**
     * Password reset is not supported; does nothing.
     */
    @Override
    public void resetPassword(String username, final APTLoginControllerListener listener) {

    }
}
