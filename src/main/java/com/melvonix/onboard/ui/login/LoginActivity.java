/*
 * Configures the login screen activity through overrides of its login base class: it returns the
 * login fragment class, null for the sign-up fragment class, and the layout resource and content
 * view id.
 */
package com.melvonix.onboard.ui.login;

import com.melvonix.aptlogincomponent.APTLoginActivity;
import com.melvonix.onboard.R;

public class LoginActivity extends APTLoginActivity {

    @Override
    protected Class getLoginFragmentClass() {
        return LoginFragment.class;
    }

    @Override
    protected Class getSignUpFragmentClass() {
        return null;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_login;
    }

    @Override
    protected int getContentResourceId() {
        return R.id.contentView;
    }
}
