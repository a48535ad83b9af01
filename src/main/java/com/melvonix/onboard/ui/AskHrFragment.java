/*
 * Shows a screen with a question field and a send button, and hands the text typed there to
 * IntentUtils.sendEmail when the button is tapped.
 */
package com.melvonix.onboard.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melvonix.onboard.R;
import com.melvonix.onboard.util.IntentUtils;

/**
 * Sends the typed question to HR by email.
 */
public class AskHrFragment extends Fragment {

    private EditText mQuestionEditText;

    public static AskHrFragment newInstance() {
        return new AskHrFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ask_hr, container, false);

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        getActivity().setTitle(R.string.tab_section_askhr);

        mQuestionEditText = (EditText) v.findViewById(R.id.askhr_et_question);
        v.findViewById(R.id.askhr_btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read when the button is tapped, not when the view is built, so
                // whatever is in the field at that moment is sent, including empty text.
                IntentUtils.sendEmail(getActivity(), mQuestionEditText.getText().toString());
            }
        });
        return v;
    }
}
