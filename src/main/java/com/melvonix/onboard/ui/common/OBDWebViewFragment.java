/*
 * Shows a web page in the base web view fragment, either from a plain URL or from an Activity's
 * form URL, adding a stored Authorization header when preferences hold one. onCreate reads the
 * arguments set by newInstance into mUrl and mActivityId. onViewCreated posts stored login details
 * to the site's login page when the URL starts with a listed host, and sends downloads to an
 * external viewer. onPageFinished counts page loads and marks a form-type activity completed from
 * the second load on; onActivityResult pops the back stack when the viewer returns.
 */
package com.melvonix.onboard.ui.common;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;

import com.melvonix.onboard.model.Activity;
import com.melvonix.onboard.model.DaoManager;
import com.melvonix.ui.web.APTWebViewFragment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Web view fragment for activity forms and resources.
 *
 */
public class OBDWebViewFragment extends APTWebViewFragment {

    /** TAG for OBDWebViewFragment */
    public static final String TAG = "OBDWebViewFragment";
    protected static final String PARAM_ACTIVITY_ID = "activityId";

    /**
     * Request code linking the download startActivityForResult to the check in onActivityResult.
     */
    protected static final Integer REQUEST_DOWNLOAD = 18;

    private Long mActivityId;
    private String mUrl;
    /**
     * Counts every finished load, including the first one and any redirects.
     */
    private int mPageFinishedCount = 0;

    /**
     *
     * @param url
     * @return OBDWebView
     */
    public static OBDWebViewFragment newInstance(String url) {
        OBDWebViewFragment fragment = new OBDWebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url); //using URL
        fragment.setArguments(args);
        return fragment;
    }

    public static OBDWebViewFragment newInstance(Activity activity) {
        OBDWebViewFragment fragment = new OBDWebViewFragment();
        Bundle args = new Bundle();
        args.putLong(PARAM_ACTIVITY_ID, activity.getId());
        //check activity form/resource url
        if (activity.getFormUrl() != null && activity.getFormUrl().length() > 0) {
            args.putString("url", activity.getFormUrl()); //using URL
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        if (getArguments() != null) {
            // getLong returns 0 when the key is absent, so a URL-only instance gets mActivityId 0,
            // not null.
            mActivityId = getArguments().getLong(PARAM_ACTIVITY_ID);
            mUrl = getArguments().getString("url", null);
        }

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A missing key or a null stored value adds no header.
        if (sharedPrefs.contains("AUTHENTICATION_HEADER")) {
            String basicAuthString = sharedPrefs.getString("AUTHENTICATION_HEADER", null);
            if (basicAuthString != null) {
                putHeader("Authorization", basicAuthString);
            }
        }



    }




    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (isCMSUrl(mUrl)){
            loginRedirect();

        }

        // Downloads are handed off to an external viewer for the original URL
        getWebView().setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimeType, long contentLength) {
                Log.d("Original Url", mUrl);
                Log.d("Replaced Url", url);
                Log.d("mimetype", mimeType);
                Log.d("contentdisposition ", contentDisposition);
                Log.d("user agent", userAgent);

                // The intent opens mUrl, the page's own URL, not the url passed to this callback,
                // which is only logged.
                Intent download = new Intent(Intent.ACTION_VIEW);
                download.setData(Uri.parse(mUrl));
                startActivityForResult(download, REQUEST_DOWNLOAD);

            }
        });
    }

    @Override
    protected void onReceivedError(int errorCode, String description,
                                   String failingUrl) {
        super.onReceivedError(errorCode, description, failingUrl);
        Log.d("Error", "uh oh");
    }

    @Override
    protected void onPageFinished(String url) {
        super.onPageFinished(url);
        mPageFinishedCount ++;

        // Skips the first load: opening the form gives a count of 1, and the load after submitting
        // gives 2, which triggers the check; every later load repeats it.
        if (mPageFinishedCount > 1 && mActivityId != null) {
            //check if it is a form type activity
            Activity activity = (Activity) DaoManager.getInstance().findObject(Activity.class, mActivityId);
            if (activity != null && activity.getFormatType() == Activity.FORMAT.FORM) {

                //complete the activity once the form has been submitted
                //minus one for redirect
                activity.setBaseline(Activity.COMPLETION.COMPLETED);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DOWNLOAD) {
            // Any result code from the viewer pops the back stack, whatever the viewer did.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    public boolean isCMSUrl(String url){
        if (url == null) {
            return false;
        }

        List<String> hosts = new ArrayList<String>();

        hosts.add("203.0.113.10");
        hosts.add("cms.example");
        hosts.add("cms-staging.example");

        for (String host : hosts) {
            if (url.startsWith("http://" + host) || url.startsWith("https://" + host)) {
                return true;
            }
        }

        return false;
    }

    public void loginRedirect(){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String userName = "";
        String password = "";
        Uri cmsUri = Uri.parse(mUrl);
        // Keeps the scheme and the authority (host and port) of mUrl and replaces the path with
        // the login path.
        String url = cmsUri.getScheme() + "://" + cmsUri.getEncodedAuthority() + "/wp-login.php";
        String postData;

        // A missing key leaves the empty string, which is then encoded and sent as an empty field.
        if (sharedPrefs.contains("KEY_LOGIN_USERNAME")) {
            userName = sharedPrefs.getString("KEY_LOGIN_USERNAME", null);
        }

        if (sharedPrefs.contains("KEY_LOGIN_PASSWORD")) {
            password = sharedPrefs.getString("KEY_LOGIN_PASSWORD", null);
        }

        try {
            // Create data variable for sent values to server
            postData = String.format("log=%s&pwd=%s&redirect_to=%s", URLEncoder.encode(userName, "UTF-8"), URLEncoder.encode(password, "UTF-8"), URLEncoder.encode(mUrl, "UTF-8"));
            getWebView().postUrl(url, postData.getBytes());
        } catch (Exception e) {
            // On failure nothing is posted; the error is only logged.
            Log.e(TAG, "Error: " + e.getLocalizedMessage());
        }

    }

}
