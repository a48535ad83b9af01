/*
 * Checks two Activity model behaviours against activities loaded from the test server. The first
 * test covers setBaseline: it raises progress to the floor of a completion level and stores it,
 * and never lowers it. The second test covers the to-many setters: they add new linked items
 * without losing existing ones, and repeating a call adds nothing. Both tests wait for the
 * activities first, then read back from storage: the first test through storedProgress and the
 * second through a fresh session.
 */
package com.melvonix.onboard.model;

import com.melvonix.onboard.AppTestCase;
import com.melvonix.onboard.model.dao.DaoSession;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static com.melvonix.onboard.model.Activity.COMPLETION.*;
import static com.melvonix.onboard.ui.journey.StageFragmentTest.storedProgress;
import static com.melvonix.onboard.ui.journey.StageFragmentTest.waitForActivities;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ActivityTest extends AppTestCase {

    @Test
    public void setBaselineOnlyRaisesProgressAndStoresIt() {
        waitForActivities();
        Activity activity = DaoManager.getInstance().getDaoSession().getActivityDao().load(113L);
        assertNull(activity.getUserProgress());
        // Progress starts null, so LISTED's 0.1 and then EXPANDED's 0.3 are each applied and
        // written.
        activity.setBaseline(LISTED);
        assertEquals(0.1, storedProgress(113), 0);
        activity.setBaseline(EXPANDED);
        assertEquals(0.3, storedProgress(113), 0);

        // Setting progress directly changes the in-memory value only, as the stored 0.3 below
        // shows.
        activity.setUserProgress(0.4);
        // LISTED's 0.1 is below the 0.4 held in memory, so progress stays 0.4 and nothing is
        // written.
        activity.setBaseline(LISTED);
        assertEquals(0.4, activity.getUserProgress(), 0);
        assertEquals(0.3, storedProgress(113), 0);
        // PROGRESSING's 0.5 is above 0.4, so it is applied and stored.
        activity.setBaseline(PROGRESSING);
        assertEquals(0.5, storedProgress(113), 0);
        activity.setBaseline(COMPLETED);
        assertEquals(1.0, storedProgress(113), 0);
        // Once complete at 1.0, a lower baseline leaves progress at 1.0.
        activity.setBaseline(EXPANDED);
        assertEquals(1.0, activity.getUserProgress(), 0);
    }

    /** Each setter keeps the items already linked and stores the new ones; a second call adds no join row. */
    @Test
    public void toManySettersKeepLinkedItemsAndStoreNewOnes() {
        waitForActivities();
        DaoSession session = DaoManager.getInstance().getDaoSession();
        Activity video = session.getActivityDao().load(102L), link = session.getActivityDao().load(101L);
        Activity venue = session.getActivityDao().load(121L), gallery = session.getActivityDao().load(104L);
        // Each list is a copy of the current links plus one unsaved item with a null id, so the
        // setter must keep the old links and insert the new item.
        List<Video> videos = new ArrayList<>(video.getVideoUrls());
        videos.add(new Video(null, "https://www.youtube.com/watch?v=abc", "More", null, null));
        video.setVideoUrls(videos);
        List<WebLinkUrl> links = new ArrayList<>(link.getWebLinkUrls());
        links.add(new WebLinkUrl(null, "https://www.example.com/jobs", "Jobs", null, null));
        link.setWebLinkUrls(links);
        List<Beacon> venues = new ArrayList<>(venue.getCheckinVenues());
        venues.add(new Beacon(null, "Lobby", "gps", null, null, 1.3, 103.8, "Hi", null, null, null));
        venue.setCheckinVenues(venues);
        List<Media> pics = new ArrayList<>(gallery.getGalleryPics());
        // The gallery gets an existing media row, so only a join row is needed.
        pics.add(session.getMediaDao().load(304L));
        gallery.setGalleryPics(pics);
        // Repeating the call with the same list checks that no duplicate join row is created.
        gallery.setGalleryPics(pics);

        // A new session has its own identity scope, so these loads read the database instead of
        // the objects changed above.
        DaoSession stored = DaoManager.getInstance().getDaoMaster().newSession();
        assertEquals(2, stored.getActivityDao().load(102L).getVideoUrls().size());
        assertEquals(2, stored.getActivityDao().load(101L).getWebLinkUrls().size());
        assertEquals(2, stored.getActivityDao().load(121L).getCheckinVenues().size());
        // The count is the gallery's earlier links plus one; a duplicate join row from the
        // repeated call would make it one more.
        assertEquals(4, stored.getActivityDao().load(104L).getJoinMedia().size());
    }
}
