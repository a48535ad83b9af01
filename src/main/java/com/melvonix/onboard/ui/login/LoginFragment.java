/*
 * Login form fragment that plugs the project's login controller into the shared login fragment
 * base and reacts to its result. The completion listener registered in the constructor either
 * finishes the host activity on success or shows an error dialog. The controller is set in
 * onActivityCreated because building it needs the activity. onViewCreated styles the login button
 * with a shared static typeface and lets the keyboard's Go action on the password field call
 * login().
 */
package com.melvonix.onboard.ui.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.melvonix.aptlogincomponent.APTLoginController;
import com.melvonix.aptlogincomponent.APTLoginFragment;
import com.melvonix.network.volley.APTJsonVolleyError;
import com.melvonix.onboard.R;
import com.melvonix.onboard.api.OBDLoginController;
import com.melvonix.onboard.util.DigiTextView;

import org.json.JSONArray;
import org.json.JSONException;

public class LoginFragment extends APTLoginFragment {

    public LoginFragment() {
        super();

        setLoginCompletionListener(new APTLoginController.APTLoginControllerListener() {
            @Override
            public void onComplete(Object responseObject, boolean succeeded, Exception error) {
                if (!succeeded) {
                    // Message precedence: the generic text first, replaced by the error's
                    // localized message when one exists, then by the invalid-credentials text when
                    // the server's error body says so.
                    String errorMessage = getActivity().getResources().getString(R.string.generic_error_message);
                    if (error != null && error.getLocalizedMessage() != null)
                        errorMessage = error.getLocalizedMessage();

                    if (error instanceof APTJsonVolleyError) {
                        APTJsonVolleyError exception = (APTJsonVolleyError)error;

                        // Only a JSON array body is inspected; an object body or no body keeps the
                        // message chosen above.
                        if (exception.getResponseObject() != null && exception.getResponseObject() instanceof JSONArray) {
                            JSONArray jsonArray = (JSONArray) exception.getResponseObject();
                            try {
                                // Only the first array element is checked, and case is ignored, so
                                // a body of [{"code":"INCORRECT_PASSWORD"}] matches. An empty
                                // array or a missing "code" key throws JSONException, which is
                                // printed and leaves the earlier message in place.
                                if (jsonArray.getJSONObject(0).getString("code").equalsIgnoreCase("incorrect_password"))
                                    errorMessage = getActivity().getResources().getString(R.string.error_invalid_credentials);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    showSimpleErrorDialog(errorMessage);
                } else {
                    // Success closes the whole login activity rather than just this fragment.
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_login;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A new controller is built against the current activity each time the activity is
        // created.
        setLoginController(new OBDLoginController(getActivity()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getLoginButton().setTypeface(DigiTextView.DIGI_BOLD_FONT);

        getPasswordEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only IME_ACTION_GO triggers login; returning false for other actions leaves them
                // to the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    login();
                    handled = true;
                }
                return handled;
            }
        });
    }
}
