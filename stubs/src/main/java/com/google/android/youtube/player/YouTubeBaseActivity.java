// Stand-in for the YouTube Android Player API, which this project cannot get: only what the app calls.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
