/*
 * Defines the backend-neutral contract that the login and sign-up fragments call for credential
 * and Facebook login, password reset and credential and Facebook sign-up. Every operation reports
 * back through one listener callback carrying a response, a success flag and an optional
 * exception. It also keeps an ordered, duplicate-free list of Facebook permissions, seeded with
 * public_profile by the constructor and extended by subclasses.
 */
package com.melvonix.aptlogincomponent;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class APTLoginController {

    public interface APTLoginControllerListener {
        /**
         * The fragments forward all three values unchanged to their own completion listeners; e
         * may be null.
         */
        void onComplete(Object responseObject, boolean succeeded, Exception e);
    }

    private ArrayList<String> mFacebookPermissions = new ArrayList<>();

    public APTLoginController() {
        mFacebookPermissions.add("public_profile");
    }

    protected void addFacebookPermissions(ArrayList<String> permissions) {
        // Each permission is kept in order of first addition; a contains check skips repeats, so
        // adding "email" twice stores it once.
        for(String aPermission : permissions) {
            if(!mFacebookPermissions.contains(aPermission)) {
                mFacebookPermissions.add(aPermission);
            }
        }
    }

    protected void addFacebookPermissions(String ...permissions) {
        for(int i = 0; i < permissions.length; i++) {
            if(!mFacebookPermissions.contains(permissions[i])) {
                mFacebookPermissions.add(permissions[i]);
            }
        }
    }

    protected ArrayList<String> getFacebookPermissions() {
        // Returns the stored list itself rather than a copy, so changes made by the caller show up
        // in later reads.
        return mFacebookPermissions;
    }

    public abstract void login(String username, String password, APTLoginControllerListener listener);
    public abstract void loginWithFacebook(Activity loginViewController, APTLoginControllerListener listener);
    public abstract void resetPassword(String email, APTLoginControllerListener listener);
    public abstract void signUp(String username, String password, HashMap<String, Object> userAttributes, APTLoginControllerListener listener);
    public abstract void signUpWithFacebook(Activity signUpViewController, APTLoginControllerListener listener);
}
