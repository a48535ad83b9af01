/*
 * Opens a web-form activity and checks that the WebView starts logged in. The form URL is loaded
 * with the stored Basic authorization header. A login post to the same server's login page carries
 * the credentials and a redirect back to the form. Two page-finished callbacks then move the
 * activity's progress from the expanded baseline to complete. A recording WebView shadow,
 * installed for the class, supplies the posted URL and body.
 */
package com.melvonix.onboard.ui.common;

import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.melvonix.onboard.AppTestCase;
import com.melvonix.onboard.MainActivity;
import com.melvonix.onboard.R;
import com.melvonix.onboard.api.WordpressAPI;
import com.melvonix.onboard.model.Activity;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import static com.melvonix.onboard.ui.journey.StageFragmentTest.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Every WebView created in this class's tests gets the recording shadow.
 */
@Config(shadows = OBDWebViewFragmentTest.PostKeepingWebView.class)
public class OBDWebViewFragmentTest extends AppTestCase {

    /** Robolectric's WebView renders nothing and drops posts; this one keeps the last post. */
    @Implements(WebView.class)
    public static class PostKeepingWebView extends ShadowWebView {
        /**
         * Each post overwrites both fields, so they hold only the latest post and stay null until
         * one happens.
         */
        String mPostedUrl;
        byte[] mPostedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            mPostedUrl = url;
            mPostedData = postData;
        }
    }

    @Test
    public void formOpensLoggedInAndCompletesOnSecondPage() throws Exception {
        MainActivity main = start("bob");
        openStage(main, Activity.STAGE.GET_ACTIVITED);
        tap(main, "Benefits enrolment");
        tap(main, "Benefits enrolment");
        WebView view = ((OBDWebViewFragment) screen(main)).getWebView();
        // Shadow.extract returns this view's shadow, which is the recording class because of the
        // class-level @Config.
        PostKeepingWebView web = Shadow.extract(view);
        String form = "http://cms-staging.example:8080/forms/benefits/";
        assertEquals(form, web.getLastLoadedUrl());
        String auth = PreferenceManager.getDefaultSharedPreferences(app()).getString(WordpressAPI.KEY_AUTHENTICATION_HEADER, null);
        // The stored header must be Basic and must be the exact value the view sent.
        assertTrue(auth.startsWith("Basic "));
        assertEquals(auth, web.getLastAdditionalHttpHeaders().get("Authorization"));
        assertEquals("http://cms-staging.example:8080/wp-login.php", web.mPostedUrl);
        // The body is form-encoded: log and pwd carry the credentials as typed, and redirect_to
        // the URL-encoded form address.
        assertEquals("log=bob&pwd=bob123&redirect_to=" + URLEncoder.encode(form, "UTF-8"), new String(web.mPostedData, UTF_8));

        web.getWebViewClient().onPageFinished(view, form); // the login's redirect lands on the form
        // The first finished page only sets the expanded baseline.
        assertEquals(Activity.COMPLETION.EXPANDED.progressBaseline(), storedProgress(132), 0);
        web.getWebViewClient().onPageFinished(view, form); // the form is sent
        // A second finished load of the form URL completes activity 132.
        assertEquals(1.0, storedProgress(132), 0);

        // A form on another host posts its login to that host's login page, so the login URL
        // follows the form's host and port.
        OBDWebViewFragment production = OBDWebViewFragment.newInstance("http://cms.example:8080/forms/benefits/");
        main.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, production).commitNow();
        assertEquals("http://cms.example:8080/wp-login.php", ((PostKeepingWebView) Shadow.extract(production.getWebView())).mPostedUrl);
    }
}
