/*
 * Checks that APTWebViewActivity loads inline data with its MIME type and encoding from its
 * extras. It also checks that an APTWebViewFragment placed in the activity's content container
 * loads its URL with the headers given through putHeader, and that a null URL extra leaves nothing
 * loaded.
 */
package com.melvonix.ui.web;

import android.content.Intent;
import android.webkit.WebView;

import com.melvonix.onboard.AppTestCase;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class APTWebViewActivityTest extends AppTestCase {

    @Test
    public void loadsInlineDataOrAUrlWithTheHeadersPutOnIt() {
        Intent intent = new Intent(app(), APTWebViewActivity.class).putExtra(APTWebViewActivity.EXTRA_DATA, "<p>Hello</p>")
                .putExtra(APTWebViewActivity.EXTRA_MIMETYPE, "text/html").putExtra(APTWebViewActivity.EXTRA_ENCODING, "UTF-8");
        APTWebViewActivity activity = Robolectric.buildActivity(APTWebViewActivity.class, intent).setup().get();
        ShadowWebView.LoadData data = shadowOf((WebView) activity.findViewById(R.id.apt__webview)).getLastLoadData();
        assertEquals("<p>Hello</p>", data.data);
        assertEquals("text/html", data.mimeType);
        assertEquals("UTF-8", data.encoding);

        // The header is put before the commit, and commitNow creates the fragment at once, so the
        // load the shadow records already carries it.
        APTWebViewFragment page = APTWebViewFragment.newInstance("http://cms.example:8080/page");
        page.putHeader("Authorization", "Basic Ym9iOmJvYjEyMw==");
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.apt__content, page).commitNow();
        assertEquals("http://cms.example:8080/page", shadowOf(page.getWebView()).getLastLoadedUrl());
        // The map must hold exactly this one entry, so any header the fragment added on its own
        // would fail the equality.
        assertEquals(Collections.singletonMap("Authorization", "Basic Ym9iOmJvYjEyMw=="), shadowOf(page.getWebView()).getLastAdditionalHttpHeaders());

        // a link without a URL opens an empty page
        activity = Robolectric.buildActivity(APTWebViewActivity.class, new Intent(app(), APTWebViewActivity.class).putExtra(APTWebViewActivity.EXTRA_URL, (String) null)).setup().get();
        assertNull(shadowOf((WebView) activity.findViewById(R.id.apt__webview)).getLastLoadedUrl());
    }
}
