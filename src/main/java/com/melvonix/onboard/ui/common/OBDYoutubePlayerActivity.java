/*
 * Starts a YouTubePlayerView with the configured developer key and, once the player is ready,
 * loads the video id taken from the intent. When the player is fresh rather than restored, it also
 * looks up the activity named in the intent and sets its baseline to COMPLETED. If initialisation
 * fails, the screen closes. youtubeIdFromURL pulls a video id out of the three common link forms.
 */
package com.melvonix.onboard.ui.common;

import android.os.Bundle;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.melvonix.onboard.R;
import com.melvonix.onboard.model.Activity;
import com.melvonix.onboard.model.DaoManager;
import com.melvonix.onboard.util.Config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the YouTube video whose id comes as the extra "PARAM_YOUTUBE_ID", and marks the activity
 * whose id comes as "PARAM_ACTIVITY_ID", if any, COMPLETED once the video starts.
 */
public class OBDYoutubePlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    /**
     * Group 1 is the id: word characters and hyphens up to the first other character. The optional
     * ".*&" allows v= to come after other query parameters.
     */
    private static final Pattern YOUTUBE_ID_PATTERN =
            Pattern.compile("(?:youtube\\.com/watch\\?(?:.*&)?v=|youtu\\.be/|youtube\\.com/embed/)([\\w-]+)");

    private String mYoutubeId;

    /**
     * @return the video id of a youtube.com/watch?v=, youtu.be/ or youtube.com/embed/ link, else null
     */
    public static String youtubeIdFromURL(String url) {
        Matcher matcher = YOUTUBE_ID_PATTERN.matcher(url == null ? "" : url);
        return matcher.find() ? matcher.group(1) : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);

        mYoutubeId = getIntent().getStringExtra("PARAM_YOUTUBE_ID");
        ((YouTubePlayerView) findViewById(R.id.youtubeplayer_view)).initialize(Config.GOOGLE_DEVELOPER_KEY, this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // When wasRestored is true the player has restored its own state, so the video is not
        // loaded again and the activity is not marked a second time.
        if (!wasRestored) {
            player.loadVideo(mYoutubeId);
            Activity activity = (Activity) DaoManager.getInstance()
                    .findObject(Activity.class, getIntent().getLongExtra("PARAM_ACTIVITY_ID", 0));
            if (activity != null) activity.setBaseline(Activity.COMPLETION.COMPLETED);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // Any initialisation failure closes the screen, whatever the result code.
        finish();
    }
}
