/*
 * Logs in, opens a gallery activity in a stage and checks the gallery's pager. The pager holds two
 * pictures, and the second loads the served image and shows its caption. The test also checks that
 * showing the gallery stored full progress for the activity.
 */
package com.melvonix.onboard.ui.common;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;

import com.melvonix.onboard.AppTestCase;
import com.melvonix.onboard.MainActivity;
import com.melvonix.onboard.R;
import com.melvonix.onboard.model.Activity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static com.melvonix.onboard.ui.journey.ActivityCommentsFragmentTest.openStage;
import static com.melvonix.onboard.ui.journey.ActivityCommentsFragmentTest.progress;
import static com.melvonix.onboard.ui.journey.ActivityCommentsFragmentTest.shown;
import static com.melvonix.onboard.ui.journey.ActivityCommentsFragmentTest.tap;
import static org.junit.Assert.assertEquals;

/**
 * Fixed screen qualifiers give the pager and its pages the same measured size on each run.
 */
@Config(qualifiers = "w411dp-h891dp")
public class OBDPhotoGalleryFragmentTest extends AppTestCase {

    @Test
    public void galleryShowsEachPictureWithCaptionAndCompletesActivity() {
        logIn("bob", "bob123");
        MainActivity main = launch();
        openStage(main, Activity.STAGE.GET_ACTIVITED);
        tap(main, "Meet the leadership team");
        // The row is tapped twice before the gallery fragment is expected on screen.
        tap(main, "Meet the leadership team");
        waitFor(() -> shown(main) instanceof OBDPhotoGalleryFragment);

        ViewPager pager = (ViewPager) main.findViewById(R.id.photogallery_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The second page is selected without animation; instantiateItem then returns that page's
        // fragment so its views can be read.
        pager.setCurrentItem(1, false);
        OBDPhotoFragment photo = (OBDPhotoFragment) pager.getAdapter().instantiateItem(pager, 1);
        // the served picture (96 px) replaces the placeholder
        waitFor(() -> ((BitmapDrawable) photo.getPhotoImageView().getDrawable()).getBitmap().getWidth() == 96);
        assertEquals("Chief technology officer", photo.getCaptionTextView().getText().toString());
        // Activity 134 is stored as complete once its gallery has been shown.
        assertEquals(1.0, progress(134), 0);
    }
}
