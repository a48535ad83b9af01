/*
 * Logs in, opens the ask-HR screen from navigation, types a question and taps send. It then checks
 * that the started intent is a SENDTO mailto addressed to the HR address resource, with the
 * subject resource and the typed question as the body.
 */
package com.melvonix.onboard.ui;

import android.content.Intent;
import android.widget.EditText;

import com.melvonix.onboard.AppTestCase;
import com.melvonix.onboard.MainActivity;
import com.melvonix.onboard.R;

import org.junit.Test;

import static com.melvonix.onboard.ui.feed.FeedFragmentTest.openAs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AskHrFragmentTest extends AppTestCase {

    @Test
    public void askHrSendsTheQuestionByEmailToHr() {
        MainActivity main = openAs("bob", "bob123", R.id.main_nav_askhr);
        // The question field can only be found once the fragment's view exists.
        waitFor(() -> main.findViewById(R.id.askhr_et_question) != null);
        ((EditText) main.findViewById(R.id.askhr_et_question)).setText("When is payday?");
        main.findViewById(R.id.askhr_btn_send).performClick();

        Intent email = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        // For a mailto URI the scheme-specific part is the bare address.
        assertEquals(app().getString(R.string.digi_hr_email), email.getData().getSchemeSpecificPart());
        assertEquals(app().getString(R.string.digi_hr_email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("When is payday?", email.getStringExtra(Intent.EXTRA_TEXT));
    }
}
