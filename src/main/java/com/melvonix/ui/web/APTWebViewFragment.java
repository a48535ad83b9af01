/*
 * Shows either a URL or inline data in a WebView with JavaScript enabled, depending on which
 * factory built the fragment. The content is loaded once, in onCreateView. Page-finished and error
 * callbacks from the WebViewClient are passed to two protected hooks that subclasses can override.
 */
package com.melvonix.ui.web;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a URL, loaded with the headers put on it, or inline data in a web view.
 */
public class APTWebViewFragment extends Fragment {

    private WebView mWebView;
    /**
     * The headers are only read when the URL loads in onCreateView, so putHeader must be called
     * before the view is created to have any effect.
     */
    private Map<String, String> mHeaders = new HashMap<String, String>();

    public static APTWebViewFragment newInstance(String url) {
        APTWebViewFragment fragment = new APTWebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    public static APTWebViewFragment newInstance(String data, String mimeType, String encoding) {
        APTWebViewFragment fragment = new APTWebViewFragment();
        Bundle args = new Bundle();
        args.putString("data", data);
        args.putString("mimeType", mimeType);
        args.putString("encoding", encoding);
        fragment.setArguments(args);
        return fragment;
    }

    public void putHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    public WebView getWebView() {
        return mWebView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.apt__fragment_webview, container, false);
        mWebView = (WebView) v.findViewById(R.id.apt__webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                APTWebViewFragment.this.onPageFinished(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                APTWebViewFragment.this.onReceivedError(errorCode, description, failingUrl);
            }
        });

        Bundle args = getArguments();
        // When both a url and data are present, the url wins; with no arguments at all, the view
        // stays blank.
        if (args != null && args.getString("url") != null) {
            mWebView.loadUrl(args.getString("url"), mHeaders);
        } else if (args != null && args.getString("data") != null) {
            // loadData is given the mimeType and encoding exactly as stored, and either may be
            // null.
            mWebView.loadData(args.getString("data"), args.getString("mimeType"), args.getString("encoding"));
        }
        return v;
    }

    /**
     * Empty by default; it runs for each page the WebViewClient reports as finished, including
     * pages reached through links.
     */
    protected void onPageFinished(String url) {
    }

    /**
     * Empty by default; it receives the WebViewClient's error code, description and failing URL.
     */
    protected void onReceivedError(int errorCode, String description, String failingUrl) {
    }
}
