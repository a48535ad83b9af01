// Stand-in for the YouTube Android Player API, which this project cannot get: only what the app calls.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Initialising always succeeds, handing over its one player. */
public class YouTubePlayerView extends View implements YouTubePlayer.Provider {

    private final YouTubePlayer mPlayer = new YouTubePlayer();

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, mPlayer, false);
    }

    public YouTubePlayer getPlayer() {
        return mPlayer;
    }
}
