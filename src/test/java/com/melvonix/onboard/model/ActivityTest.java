package com.melvonix.onboard.model;

import com.melvonix.onboard.AppTestCase;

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
        activity.setBaseline(LISTED);
        assertEquals(0.1, storedProgress(113), 0);
        activity.setBaseline(EXPANDED);
        assertEquals(0.3, storedProgress(113), 0);

        activity.setUserProgress(0.4);
        activity.setBaseline(LISTED);
        assertEquals(0.4, activity.getUserProgress(), 0);
        assertEquals(0.3, storedProgress(113), 0);
        activity.setBaseline(PROGRESSING);
        assertEquals(0.5, storedProgress(113), 0);
        activity.setBaseline(COMPLETED);
        assertEquals(1.0, storedProgress(113), 0);
        activity.setBaseline(EXPANDED);
        assertEquals(1.0, activity.getUserProgress(), 0);
    }
}
