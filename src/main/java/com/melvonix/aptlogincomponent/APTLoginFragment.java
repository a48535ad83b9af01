/*
 * Presents the login form and turns its buttons into calls on a pluggable login controller. View
 * ids, the layout and every message string come from overridable methods, so subclasses can
 * restyle the form without changing its flow. Each action hides the keyboard, shows a blocking
 * progress dialog, calls the controller and, in the callback, removes the dialog and forwards the
 * result to an optional completion listener. The sign-up button instead swaps in the host
 * activity's sign-up fragment. setLoginController has to be called before any action runs, because
 * the controller is used without a null check.
 */
package com.melvonix.aptlogincomponent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class APTLoginFragment extends Fragment {
    /**
     * At most one progress dialog is tracked at a time: each action dismisses a leftover one
     * before creating its own, and each completion callback dismisses it and clears this field.
     */
    private ProgressDialog mProgressDialog;

    private EditText mUsernameEditText;
    private EditText mPasswordEditText;
    private Button mLoginButton;
    private Button mResetPasswordButton;
    private Button mFacebookLoginButton;
    private Button mSignUpButton;

    private APTLoginController mLoginController;
    /**
     * Optional; when null, the results of login, Facebook login and password reset go nowhere
     * beyond the dialogs this class shows.
     */
    private APTLoginController.APTLoginControllerListener mLoginCompletionListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResourceId(), null);

        // Views are looked up through overridable id getters, so a subclass layout can supply its
        // own ids; a missing view leaves its field null.
        mUsernameEditText = (EditText)view.findViewById(getUsernameEditTextId());
        mPasswordEditText = (EditText)view.findViewById(getPasswordEditTextId());
        mLoginButton = (Button)view.findViewById(getLoginButtonId());
        mResetPasswordButton = (Button)view.findViewById(getResetPasswordButtonId());
        mFacebookLoginButton = (Button)view.findViewById(getFacebookLoginButtonId());
        mSignUpButton = (Button)view.findViewById(getSignUpButtonId());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The login and sign-up buttons are used without a null check, so a layout lacking either
        // throws here; the other two buttons are optional.
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        mSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp();
            }
        });

        if(mResetPasswordButton != null) {
            mResetPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetPassword();
                }
            });
        }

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
     * Fails and shows the required-input dialog when either value is null or empty; there are no
     * other rules, so username "a" with password "b" passes while "a" with "" fails.
     */
    protected boolean validateInput(String username, String password) {
        boolean isValidInput = false;

        if(username == null || username.length() == 0 || password == null || password.length() == 0) {
            showSimpleErrorDialog(getRequiredInputNotSatisfiedString());
        } else {
            if (username.length() > 0 && password.length() > 0) {
                isValidInput = true;
            }
        }

        return isValidInput;
    }

    protected void login() {
        hideKeyboard();
        String username = getUsername();
        // The password is read straight from its field, so overriding getUsername changes only the
        // username.
        String password = mPasswordEditText.getText().toString();
        boolean isValidInput = validateInput(username, password);

        if (isValidInput) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            mProgressDialog = new ProgressDialog(getActivity());
            // The dialog cannot be cancelled by the user; only the completion callback below
            // removes it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage(getLoginLoadingString());
            mProgressDialog.show();

            // No error dialog is shown on this path, so a failed credential login is visible only
            // through the completion listener.
            mLoginController.login(username, password, new APTLoginController.APTLoginControllerListener() {
                @Override
                public void onComplete(Object responseObject, boolean succeeded, Exception e) {

                    mProgressDialog.dismiss();
                    mProgressDialog = null;

                    if(mLoginCompletionListener != null) {
                        mLoginCompletionListener.onComplete(responseObject, succeeded, e);
                    }
                }
            });
        }
    }

    /**
     * Facebook login skips input validation and hands the host activity to the controller.
     */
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

        mLoginController.loginWithFacebook(getActivity(), new APTLoginController.APTLoginControllerListener() {
            @Override
            public void onComplete(Object responseObject, boolean succeeded, Exception e) {
                mProgressDialog.dismiss();
                mProgressDialog = null;

                // On failure the exception's localized message is shown, or an empty message when
                // no exception came back; the result is forwarded to the listener either way.
                if(!succeeded) {
                    String errorMessage = "";

                    if (e != null) {
                        errorMessage = e.getLocalizedMessage();
                    }

                    showSimpleErrorDialog(errorMessage);
                }

                if(mLoginCompletionListener != null) {
                    mLoginCompletionListener.onComplete(responseObject, succeeded, e);
                }
            }
        });
    }

    /**
     * The email field is read only when the confirm button is pressed and is not validated, so an
     * empty string reaches the controller unchanged. The reset title string serves as both the
     * dialog title and the confirm button label.
     */
    protected void resetPassword() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View contentView = inflater.inflate(R.layout.apt__view_resetpassword, null);
        TextView inputTextView = (TextView)contentView.findViewById(R.id.inputTextView);
        inputTextView.setText(getResetPasswordInputMessage());

        new AlertDialog.Builder(getActivity())
                .setTitle(getResetPasswordTitleString())
                .setView(contentView)
                .setPositiveButton(getResetPasswordTitleString(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // contentView is final so this click listener can still reach the email
                        // field when it runs.
                        EditText emailEditText = (EditText) contentView.findViewById(R.id.emailEditText);
                        String email = emailEditText.getText().toString();

                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }

                        mProgressDialog = new ProgressDialog(getActivity());
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.setIndeterminate(true);
                        mProgressDialog.setMessage(getResetPasswordLoadingString());
                        mProgressDialog.show();

                        mLoginController.resetPassword(email, new APTLoginController.APTLoginControllerListener() {
                            @Override
                            public void onComplete(Object responseObject, boolean succeeded, Exception e) {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;

                                if(mLoginCompletionListener != null) {
                                    mLoginCompletionListener.onComplete(responseObject, succeeded, e);
                                }
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.cancel_button_title, new DialogInterface.OnClickListener() {
                    // An empty handler is enough because an AlertDialog button dismisses its
                    // dialog by itself.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create().show();
    }

    protected void signUp() {
        // Requires the host to be an APTLoginActivity, otherwise the cast throws; the returned
        // class is used as an APTSignUpFragment with a public no-argument constructor.
        Class<APTSignUpFragment> signUpFragmentClass = ((APTLoginActivity)getActivity()).getSignUpFragmentClass();
        try {
            APTSignUpFragment signUpFragment = signUpFragmentClass.getConstructor().newInstance();
            // The transaction is added to the back stack, so Back restores the login form; it
            // targets the same container the activity filled with the initial fragment.
            getActivity().getSupportFragmentManager().beginTransaction().replace(((APTLoginActivity)getActivity()).getContentResourceId(), signUpFragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the message varies; the title and the dismiss button come from fixed resources. An
     * empty message still produces a dialog.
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
     * Clears focus from only one field: username when present, otherwise password. The form's
     * window token serves for the whole window.
     */
    protected void hideKeyboard() {
        if(mUsernameEditText != null) {
            mUsernameEditText.clearFocus();
        } else if (mPasswordEditText != null) {
            mPasswordEditText.clearFocus();
        }

        InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    protected int getLayoutResourceId() {
        return R.layout.apt__fragment_login;
    }
    /**
     * Overridable ids that must match whatever layout getLayoutResourceId returns.
     */
    protected int getUsernameEditTextId() { return R.id.usernameEditText; }
    protected int getPasswordEditTextId() { return R.id.passwordEditText; }
    protected int getLoginButtonId() { return R.id.loginButton; }
    protected int getFacebookLoginButtonId() { return R.id.facebookLoginButton; }
    protected int getResetPasswordButtonId() { return R.id.resetPasswordButton; }
    protected int getSignUpButtonId() { return R.id.signUpButton; }

    /**
     * Stores the controller that every action calls.
     */
    protected final void setLoginController(APTLoginController loginController) {
        mLoginController = loginController;
    }
    protected final void setLoginCompletionListener(APTLoginController.APTLoginControllerListener loginCompletionListener) {
        mLoginCompletionListener = loginCompletionListener;
    }
    /**
     * Give subclasses the looked-up views; these are null before onCreateView and for views the
     * layout does not contain.
     */
    protected final EditText getUsernameEditText() { return mUsernameEditText; }
    protected final EditText getPasswordEditText() { return mPasswordEditText; }
    protected final Button getLoginButton() { return mLoginButton; }
    protected final Button getFacebookLoginButton() { return mFacebookLoginButton; }
    protected final Button getResetPasswordButton() { return mResetPasswordButton; }
    protected final Button getSignUpButton() { return mSignUpButton; }

    /**
     * Public, overridable message strings; each reads resources, so the fragment has to be
     * attached when it is called.
     */
    public String getLoginLoadingString() {
        return getActivity().getResources().getString(R.string.login_loading_message);
    }

    public String getFacebookLoadingString() {
        return getActivity().getResources().getString(R.string.facebook_connect_loading_message);
    }

    public String getRequiredInputNotSatisfiedString() {
        return getActivity().getResources().getString(R.string.login_required_input_validation_message);
    }

    public String getResetPasswordTitleString() {
        return getResources().getString(R.string.reset_password_title);
    }

    public String getResetPasswordInputMessage() {
        return getResources().getString(R.string.reset_password_message);
    }

    public String getResetPasswordLoadingString() {
        return getResources().getString(R.string.reset_password_loading_message);
    }
}
