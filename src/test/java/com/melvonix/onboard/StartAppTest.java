package com.melvonix.onboard;

import android.content.Intent;

import com.melvonix.onboard.model.Activity;
import com.melvonix.onboard.model.DaoManager;
import com.melvonix.onboard.model.ForceUpdate;
import com.melvonix.onboard.ui.login.LoginActivity;

import org.json.JSONArray;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class StartAppTest extends AppTestCase {

    @Test
    public void startWithoutUserFetchesDataAndOpensLogin() throws Exception {
        MainActivity main = launch();
        DaoManager daoManager = DaoManager.getInstance();
        waitFor(() -> daoManager.getDaoSession().getActivityDao().count() == new JSONArray(server.list("activities")).length()
                && daoManager.getDaoForClass(ForceUpdate.class).count() == new JSONArray(server.list("forceupdates")).length());
        assertFalse(Activity.STAGE.INTRODUCTION.getActivities(app()).isEmpty());

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(com.melvonix.onboard.util.DigiTextView.DIGI_BOLD_FONT);
    }
}
