/*
 * Hosts a web view fragment in this activity's content container, building it from the intent's
 * extras: a URL, or inline data with an optional MIME type and encoding. The new fragment is added
 * to an empty container or swapped in for the one already there.
 */
package com.melvonix.ui.web;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class APTWebViewActivity extends ActionBarActivity {

    /**
     * Keys of the string extras read in onCreate; a caller sets EXTRA_URL, or EXTRA_DATA with the
     * optional EXTRA_MIMETYPE and EXTRA_ENCODING.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_MIMETYPE = "mimeType";
    public static final String EXTRA_ENCODING = "encoding";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apt__activity_webview);

        APTWebViewFragment fragment = null;

        // With no extras, or neither a URL nor data, the fragment takes no arguments. Otherwise a
        // URL wins over inline data, and mimeType and encoding only matter for the data form.
        if (getIntent().getExtras() == null) {
            fragment = new APTWebViewFragment();
        }
        else {
            String url = getIntent().getExtras().getString(EXTRA_URL);
            String data = getIntent().getExtras().getString(EXTRA_DATA);
            String mimeType = getIntent().getExtras().getString(EXTRA_MIMETYPE);
            String encoding = getIntent().getExtras().getString(EXTRA_ENCODING);
			
			if (url != null) {
				fragment = APTWebViewFragment.newInstance(url);
			}
			else if (data != null) {
				fragment = APTWebViewFragment.newInstance(data, mimeType, encoding);
			}
			else {
				fragment = new APTWebViewFragment();
			}
        }

        // When the activity is recreated, the restored fragment is already in the container, so it
        // is replaced by the newly built one rather than stacked under it.
        if (getSupportFragmentManager().findFragmentById(R.id.apt__content) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.apt__content, fragment).commit();
        }
        else {
            getSupportFragmentManager().beginTransaction().replace(R.id.apt__content, fragment).commit();
        }
    }
}
