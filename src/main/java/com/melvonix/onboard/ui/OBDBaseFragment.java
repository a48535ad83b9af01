package com.melvonix.onboard.ui;

import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.melvonix.onboard.R;

/**
 * Base of the journey, stage and comments screens.
 */
public class OBDBaseFragment extends Fragment {

    /**
     * Shows a dialog with the given title and message and a dismiss button.
     */
    public void popUpDialogMessage(String title, String message) {
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.action_dismiss, null)
                .show();
    }
}
