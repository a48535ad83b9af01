// Stand-in for the YouTube Android Player API, which this project cannot get: only what the app calls.
package com.google.android.youtube.player;

/** Keeps the id of the video it is told to load. */
public class YouTubePlayer {

    private String mVideoId;

    public void loadVideo(String videoId) {
        mVideoId = videoId;
    }

    public String getVideoId() {
        return mVideoId;
    }

    public interface Provider {
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
