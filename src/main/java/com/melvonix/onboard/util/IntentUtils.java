/*
 * Opens an email app with a mailto intent whose address and subject come from string resources,
 * adding body text only when it is non-null. FLAG_ACTIVITY_NEW_TASK lets a non-activity context
 * start it.
 */
package com.melvonix.onboard.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melvonix.onboard.R;

public class IntentUtils {
    public static void sendEmail(Context context, String extraText) {

        String emailAddress = context.getResources().getString(R.string.digi_hr_email);

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",emailAddress, null));
        intent.putExtra(Intent.EXTRA_SUBJECT,context.getResources().getString(R.string.digi_hr_email_subject));
        if (extraText != null) {
            intent.putExtra(Intent.EXTRA_TEXT, extraText);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
