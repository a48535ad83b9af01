/*
 * Presents the sign-up form and forwards its input to the same pluggable controller the login form
 * uses. The layout, view ids and messages come from overridable methods, and extra account
 * attributes come from the getAttributes hook. Credential sign-up validates the fields, shows a
 * blocking progress dialog and reports its result only to the sign-up completion listener.
 * Facebook sign-up reports a failure only through an error dialog. setLoginController must be
 * called before either action, because the controller is used without a null check.
 */
package com.melvonix.aptlogincomponent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;

public class APTSignUpFragment extends Fragment {
    /**
     * At most one progress dialog is tracked at a time: each action dismisses a leftover one, and
     * each completion callback dismisses it and clears this field.
     */
    private ProgressDialog mProgressDialog;

    private EditText mNameEditText;
    private EditText mEmailEditText;
    private EditText mUsernameEditText;
    private EditText mPasswordEditText;
    private EditText mRepeatPasswordEditText;
    private Button mSignUpButton;
    private Button mFacebookLoginButton;

    /**
     * Receives results of credential sign-up only; the Facebook path never calls it.
     */
    private APTLoginController.APTLoginControllerListener mSignUpCompletionListener;
    private APTLoginController mLoginController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResourceId(), null);
        // Ids come from overridable getters; any field may be absent, but the sign-up button is
        // required by onViewCreated.
        mNameEditText = (EditText)view.findViewById(getNameEditTextId());
        mEmailEditText = (EditText)view.findViewById(getEmailEditTextId());
        mUsernameEditText = (EditText)view.findViewById(getUsernameEditTextId());
        mPasswordEditText = (EditText)view.findViewById(getPasswordEditTextId());
        mRepeatPasswordEditText = (EditText)view.findViewById(getRepeatPasswordEditTextId());
        mSignUpButton = (Button)view.findViewById(getSignUpButtonId());
        mFacebookLoginButton = (Button)view.findViewById(getFacebookLoginButtonId());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp();
            }
        });

        if(mFacebookLoginButton != null) {
            mFacebookLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginWithFacebook();
                }
            });
        }
    }

    protected String getUsername() {
        return mUsernameEditText.getText().toString();
    }

    /**
     * The base returns null, so signUp passes null attributes. The name and email fields are never
     * read for their text here, so a subclass that wants them sent has to gather them in this
     * method.
     */
    protected HashMap<String, Object> getAttributes() {
        return null;
    }

    /**
     * Reads the fields itself. It rejects a missing or empty username, password or repeated
     * password with the required-input dialog, then compares the two passwords with String.equals,
     * so "abc" against "abc " fails with the mismatch dialog.
     */
    protected boolean validateInput() {
        boolean isValidInput = false;

        String username = getUsername();
        String password = getPasswordEditText() == null ? null : getPasswordEditText().getText().toString();
        String repeatPassword = getRepeatPasswordEditText() == null ? null : getRepeatPasswordEditText().getText().toString();

        if (username == null || username.length() == 0 || password == null || password.length() == 0 || repeatPassword == null || repeatPassword.length() == 0) {
            showSimpleErrorDialog(getRequiredInputNotSatisfiedString());
        } else {
            if (!password.equals(repeatPassword)) {
                showSimpleErrorDialog(getPasswordPairsNotMatchString());
            } else {
                isValidInput = true;
            }
        }

        return isValidInput;
    }

    protected void signUp() {
        hideKeyboard();

        String username = getUsername();
        // password stays null when the layout has no password field, but validateInput rejects
        // that case before the controller is reached.
        String password = null;
        if(getPasswordEditText() != null) {
            password = mPasswordEditText.getText().toString();
        }
        // The attributes are collected before validation runs, so getAttributes is called even
        // when validation then fails.
        HashMap<String, Object> attributes = getAttributes();
        boolean isValidInput = validateInput();

        if (isValidInput) {

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage(getSignUpLoadingString());
            mProgressDialog.show();

            // Success and failure alike go only to the completion listener; no error dialog is
            // shown on this path.
            mLoginController.signUp(username, password, attributes, new APTLoginController.APTLoginControllerListener() {
                @Override
                public void onComplete(Object responseObject, boolean succeeded, Exception e) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;

                    if(mSignUpCompletionListener != null) {
                        mSignUpCompletionListener.onComplete(responseObject, succeeded, e);
                    }
                }
            });
        }
    }

    protected void loginWithFacebook() {
        hideKeyboard();

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getFacebookLoadingString());
        mProgressDialog.show();

        // Calls the controller's signUpWithFacebook rather than loginWithFacebook. On failure it
        // shows the localized exception message, or an empty one when there is no exception.
        mLoginController.signUpWithFacebook(getActivity(), new APTLoginController.APTLoginControllerListener() {
            @Override
            public void onComplete(Object responseObject, boolean succeeded, Exception e) {
                mProgressDialog.dismiss();
                mProgressDialog = null;

                if(!succeeded) {
                    String errorMessage = "";
                    if (e != null) {
                        errorMessage = e.getLocalizedMessage();
                    }

                    showSimpleErrorDialog(errorMessage);
                }
            }
        });
    }

    /**
     * Clears focus from every field present, unlike the login form, which clears only one. The
     * form's window token covers the whole window.
     */
    protected void hideKeyboard() {

        if(mNameEditText != null) {
            mNameEditText.clearFocus();
        }
        if(mEmailEditText != null) {
            mEmailEditText.clearFocus();
        }
        if(mUsernameEditText != null) {
            mUsernameEditText.clearFocus();
        }
        if(mPasswordEditText != null) {
            mPasswordEditText.clearFocus();
        }
        if(mRepeatPasswordEditText != null) {
            mRepeatPasswordEditText.clearFocus();
        }

        InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Only the message varies; the title and dismiss button come from fixed resources.
     */
    protected void showSimpleErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.error_dialog_message_title)
                .setMessage(message)
                .setNegativeButton(R.string.dismiss_button_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Overridable layout and ids that must match each other for the lookups in onCreateView to
     * succeed.
     */
    protected int getLayoutResourceId() {
        return R.layout.apt__fragment_signup;
    }
    protected int getNameEditTextId() { return R.id.nameEditText; }
    protected int getEmailEditTextId() {
        return R.id.emailEditText;
    }
    protected int getUsernameEditTextId() { return R.id.usernameEditText; }
    protected int getPasswordEditTextId() { return R.id.passwordEditText; }
    protected int getRepeatPasswordEditTextId() { return R.id.repeatPasswordEditText; }
    protected int getSignUpButtonId() {
        return R.id.signUpButton;
    }
    protected int getFacebookLoginButtonId() {
        return R.id.facebookLoginButton;
    }

    /**
     * Stores the controller used by both sign-up paths.
     */
    protected final void setLoginController(APTLoginController loginController) {
        mLoginController = loginController;
    }
    protected final void setSignUpCompletionListener(APTLoginController.APTLoginControllerListener listener) {
        mSignUpCompletionListener = listener;
    }

    /**
     * validateInput and signUp read the password fields through these getters; each returns null
     * when its view is absent.
     */
    protected final EditText getNameEditText() {
        return mNameEditText;
    }
    protected final EditText getEmailEditText() {
        return mEmailEditText;
    }
    protected final EditText getUsernameEditText() { return mUsernameEditText; }
    protected final EditText getPasswordEditText() { return mPasswordEditText; }
    protected final EditText getRepeatPasswordEditText() { return mRepeatPasswordEditText; }

    /**
     * Each string reads resources through the activity, so the fragment has to be attached when it
     * is called.
     */
    public String getSignUpLoadingString() {
        return getActivity().getResources().getString(R.string.signup_loading_message);
    }

    public String getFacebookLoadingString() {
        return getActivity().getResources().getString(R.string.facebook_connect_loading_message);
    }

    public String getPasswordPairsNotMatchString() {
        return getActivity().getResources().getString(R.string.signup_password_match_validation_message);
    }

    public String getRequiredInputNotSatisfiedString() {
        return getActivity().getResources().getString(R.string.signup_required_input_validation_message);
    }
}
