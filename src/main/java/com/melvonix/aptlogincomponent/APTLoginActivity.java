/*
 * Hosts the login flow by inflating a layout and, on first creation only, reflectively placing the
 * initial fragment, the login fragment by default, into a content container. Subclasses name the
 * login and sign-up fragment classes, and the login fragment reads the sign-up class and container
 * id back from this activity.
 */
package com.melvonix.aptlogincomponent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;

public abstract class APTLoginActivity extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());

        // A recreated activity keeps the fragments and back stack that the manager restored.
        if (savedInstanceState != null) {
            return;
        }

        try {
            // The fragment class needs a public no-argument constructor; any reflection failure is
            // only printed, leaving the container empty.
            Fragment initialFragment = getInitialFragmentClass().getConstructor().newInstance();
            getSupportFragmentManager().beginTransaction().replace(getContentResourceId(), initialFragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    abstract protected Class getLoginFragmentClass();
    abstract protected Class getSignUpFragmentClass();

    protected Class<? extends Fragment> getInitialFragmentClass() {
        return getLoginFragmentClass();
    }

    protected int getLayoutResourceId() {
        return R.layout.apt__activity_login;
    }

    protected int getContentResourceId() {
        return R.id.contentView;
    }
}
