/*
 * Tests YouTube id extraction from URLs and how video activities open the player. One activity
 * starts the player activity directly and is completed, and returning from the player does not
 * start it again. Another activity shows its comments list first, and a video played from that
 * list completes the activity it came from.
 */
package com.melvonix.onboard.ui.common;

import android.app.Instrumentation;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.youtube.player.YouTubePlayerView;
import com.melvonix.onboard.AppTestCase;
import com.melvonix.onboard.MainActivity;
import com.melvonix.onboard.R;
import com.melvonix.onboard.ui.journey.ActivityCommentsFragmentTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.melvonix.onboard.model.Activity.STAGE.*;
import static com.melvonix.onboard.ui.common.OBDYoutubePlayerActivity.youtubeIdFromURL;
import static com.melvonix.onboard.ui.journey.StageFragmentTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class OBDYoutubePlayerActivityTest extends AppTestCase {

    @Test
    public void youtubeIdFromUrls() {
        assertEquals("CnxTwbEqkXs", youtubeIdFromURL("https://www.youtube.com/watch?v=CnxTwbEqkXs"));
        // The v parameter is found among other query parameters, and the trailing t parameter is
        // not part of the id.
        assertEquals("M7lc1UVf-VE", youtubeIdFromURL("https://m.youtube.com/watch?feature=share&v=M7lc1UVf-VE&t=10"));
        // Short links carry the id as the path, and their query is ignored.
        assertEquals("M7lc1UVf-VE", youtubeIdFromURL("https://youtu.be/M7lc1UVf-VE?t=5"));
        // Embed links carry the id as the last path segment.
        assertEquals("aqz-KE-bpKQ", youtubeIdFromURL("http://www.youtube.com/embed/aqz-KE-bpKQ"));
        assertNull(youtubeIdFromURL("https://vimeo.com/76979871"));
        // A v parameter on a non-YouTube host gives null, so the host is checked as well as the
        // query.
        assertNull(youtubeIdFromURL("https://www.example.com/watch?v=CnxTwbEqkXs"));
        // Null input gives null.
        assertNull(youtubeIdFromURL(null));
    }

    @Test
    public void oneVideoPlaysAndSeveralOpenTheList() {
        MainActivity main = start("bob");
        openStage(main, INTRODUCTION);
        tap(main, "What to expect on day one");
        tap(main, "What to expect on day one");
        OBDYoutubePlayerActivity player = Robolectric.buildActivity(OBDYoutubePlayerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The player view was given the single video's id, and activity 114 is stored as complete.
        assertEquals("M7lc1UVf-VE", ((YouTubePlayerView) player.findViewById(R.id.youtubeplayer_view)).getPlayer().getVideoId());
        assertEquals(1.0, storedProgress(114), 0);

        // Back from the player: the stage screen resumes without playing it again.
        player.finish();
        // Finishing the player, then pausing and resuming the stage activity, imitates returning
        // from the player.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
        // Pending main-looper work is run so that any restart would already be queued before the
        // check.
        idle();
        // Nothing was started on resume, so the video is not played again.
        assertNull(shadowOf(main).getNextStartedActivity());

        openStage(main, GET_ACTIVITED);
        tap(main, "Products and services");
        // One tap on this title shows comments for activity 131 instead of starting the player.
        assertEquals(131, commentsShownFor(main));

        // Played from the activity's list, the video completes the activity it was handed.
        ActivityCommentsFragmentTest.tap(main, "Home broadband");
        player = Robolectric.buildActivity(OBDYoutubePlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("CnxTwbEqkXs", ((YouTubePlayerView) player.findViewById(R.id.youtubeplayer_view)).getPlayer().getVideoId());
        // The player completes activity 131, the activity whose list it was started from.
        assertEquals(1.0, storedProgress(131), 0);
    }
}
