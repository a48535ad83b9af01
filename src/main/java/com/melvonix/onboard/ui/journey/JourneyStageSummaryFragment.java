/*
 * Shows one onboarding journey stage as a summary page with two title lines, a subtitle, a stage
 * date and a start button whose label follows the user's progress. newInstance stores the stage as
 * an ordinal in the fragment arguments, and onCreate reads it back before any view work.
 * updateSummary runs once the view exists and again on each resume. It fills the texts for the
 * stage and then calls updateStageCompletion, which counts completed activities. When the current
 * stage is finished, that method advances the user's stage, shows a dialog and sends the user to
 * the server.
 */
package com.melvonix.onboard.ui.journey;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melvonix.network.volley.APTJsonVolleyError;
import com.melvonix.onboard.R;
import com.melvonix.onboard.api.WordpressAPI;
import com.melvonix.onboard.model.Activity;
import com.melvonix.onboard.model.DaoManager;
import com.melvonix.onboard.model.User;
import com.melvonix.onboard.ui.OBDBaseFragment;
import com.melvonix.onboard.ui.common.OBDYoutubePlayerActivity;
import com.melvonix.onboard.util.DigiTextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class JourneyStageSummaryFragment extends OBDBaseFragment {
    private static final String TAG = JourneyStageSummaryFragment.class.getSimpleName();
    /**
     * Bundle key under which newInstance stores the stage ordinal for onCreate to read back.
     */
    private static final String PARAM_STAGE_NUM = "PARAM_STAGE_NUMBER";

    /**
     * Stage shown on this page, resolved from the argument ordinal in onCreate; every later
     * callback reads it.
     */
    private Activity.STAGE mStage;

    /**
     * Default-locale date style used by showStageDate to print stage dates.
     */
    private DateFormat mDateFormat = DateFormat.getDateInstance();

    private Button mStartButton;
    /**
     * Kept in a field so the dialog's own button listener can reach it and dismiss it.
     */
    private AlertDialog mStageLockedAlertDialog;
    private TextView mTitleTextView;
    private TextView mTitleTextView2;
    private TextView mSummaryTextView;
    private TextView mStageDateTextView;

    public JourneyStageSummaryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment JourneyStageSummaryFragment.
     */
    public static JourneyStageSummaryFragment newInstance(int stageNumber) {
        JourneyStageSummaryFragment fragment = new JourneyStageSummaryFragment();
        // The stage travels in the arguments bundle rather than a constructor field, so a fragment
        // recreated by the system gets the same stage back.
        Bundle args = new Bundle();
        args.putInt(PARAM_STAGE_NUM, stageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            int stageNumber = getArguments().getInt(PARAM_STAGE_NUM);
            // The stored number is an index into the STAGE declaration order, so 0 is the first
            // declared stage; a value outside the enum's range throws here.
            mStage = Activity.STAGE.values()[stageNumber];
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_journey_stage_summary, container, false);

        mStartButton = (Button) v.findViewById(R.id.journeystagesummary_btn_start);
        mTitleTextView = (TextView) v.findViewById(R.id.journeystagesummary_tv_title);
        mTitleTextView2 = (TextView) v.findViewById(R.id.journeystagesummary_tv_title2);
        mTitleTextView.setTypeface(DigiTextView.DIGI_BOLD_FONT);
        mTitleTextView2.setTypeface(DigiTextView.DIGI_BOLD_FONT);
        mSummaryTextView = (TextView) v.findViewById(R.id.journeystagesummary_tv_summary);
        mSummaryTextView.setTypeface(DigiTextView.DIGI_FONT);
        mStageDateTextView = (TextView) v.findViewById(R.id.journeystagesummary_tv_user_stage_date);
        mStartButton.setTypeface(DigiTextView.DIGI_BOLD_FONT);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Default label only; updateSummary and updateStageCompletion may replace it once the
        // user's progress is known.
        mStartButton.setText(getResources().getString(R.string.stage_start));
        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a current user there is no stage to open.
                if (User.getCurrentUser(getActivity()) == null) return;
                // A stage declared after the user's current stage is locked, e.g. a user at
                // ordinal 1 tapping stage 2 gets the dialog, while stages 0 and 1 open.
                if (mStage.ordinal() > User.getCurrentUser(getActivity()).getStageType().ordinal()) {
                    // Show warning dialog that the stage is not fully unlocked
                    mStageLockedAlertDialog = new AlertDialog.Builder(getActivity())
                            .setTitle(getResources().getString(R.string.stage_locked_alert_dialog_title))
                            .setMessage(getResources().getString(R.string.stage_locked_alert_dialog_message))
                            .setCancelable(false)
                            .setNegativeButton(getResources().getString(R.string.action_ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mStageLockedAlertDialog.dismiss();
                                        }
                                    }).show();
                } else {
                    showStage(mStage);
                }
            }
        });

        // Texts are filled only for a signed-in user, because several branches of updateSummary
        // read the user's name and dates.
        if (User.getCurrentUser(getActivity()) != null) {
            updateSummary();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshing on every resume picks up activities completed in the stage screen after
        // returning through the back stack. Skipped without a current user, as in onViewCreated.
        if (getView() != null && User.getCurrentUser(getActivity()) != null) {
            updateSummary();
        }
    }

    private void updateSummary() {
        // Each stage sets fixed title words and a subtitle. INTRODUCTION formats its subtitle with
        // the user's first name, and the three dated stages pass their own user date to
        // showStageDate. Any other stage keeps the layout's texts.
        switch (mStage) {
            case EXPLORE:
                mTitleTextView.setText("");
                mTitleTextView2.setText("WELCOME");
                mStartButton.setText(getResources().getString(R.string.explore_stage_play));
                mSummaryTextView.setText(mStage.getSubTitleResourceId());
                // Stages without a date clear the date line instead of calling showStageDate.
                mStageDateTextView.setText("");
                break;
            case INTRODUCTION:
                mTitleTextView.setText("GET");
                mTitleTextView2.setText("STARTED");
                mSummaryTextView.setText(getResources().getString(R.string.introduction_subtitle, User.getCurrentUser(getActivity()).getFirstName()));
                mStageDateTextView.setText("");
                break;
            case PORT_IN:
                mTitleTextView.setText("DAY 1");
                mTitleTextView2.setText("PORT-IN");
                mSummaryTextView.setText(mStage.getSubTitleResourceId());
                showStageDate(User.getCurrentUser(getActivity()).getJoiningDate());
                break;
            case GET_ACTIVITED:
                mTitleTextView.setText("GET");
                mTitleTextView2.setText("ACTIVATED");
                mSummaryTextView.setText(mStage.getSubTitleResourceId());
                showStageDate(User.getCurrentUser(getActivity()).getActivatedDate());
                break;
            case GET_DIGIFIED:
                mTitleTextView.setText("GET");
                mTitleTextView2.setText("DIGIFIED");
                mSummaryTextView.setText(mStage.getSubTitleResourceId());
                showStageDate(User.getCurrentUser(getActivity()).getDigifiedDate());
                break;
            default:
                break;
        }

        // Runs after the texts above so its button label wins. EXPLORE keeps its play label
        // because updateStageCompletion skips that stage.
        updateStageCompletion();
    }

    private void showStageDate(Date stageDate) {
        // A null date leaves the date line as it was. For a stage the user has already passed, a
        // past date hides the line and a future one is shown. For the current or a later stage the
        // date is always shown, in red once it has passed and dark blue before.
        if (stageDate != null) {
            if (mStage.ordinal() < User.getCurrentUser(getActivity()).getStageType().ordinal()) {
                if (stageDate.before(new Date(System.currentTimeMillis()))) {
                    mStageDateTextView.setVisibility(View.GONE);
                } else {
                    mStageDateTextView.setVisibility(View.VISIBLE);
                    mStageDateTextView.setText(mDateFormat.format(stageDate));
                }
            } else {
                mStageDateTextView.setVisibility(View.VISIBLE);
                if (stageDate.before(new Date(System.currentTimeMillis()))) {
                    mStageDateTextView.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                } else {
                    mStageDateTextView.setTextColor(getResources().getColor(R.color.digi_dark_blue));
                }

                mStageDateTextView.setText(mDateFormat.format(stageDate));
            }
        }
    }

    /**
     * EXPLORE plays a fixed video in a separate activity. Any other stage replaces the main
     * container with a StageFragment for that ordinal. That transaction goes on the back stack, so
     * Back returns here and onResume refreshes the counts.
     */
    public void showStage(Activity.STAGE stage) {
        if (stage == Activity.STAGE.EXPLORE) {
            Intent intent = new Intent(getActivity(), OBDYoutubePlayerActivity.class);
            intent.putExtra("PARAM_YOUTUBE_ID", "CnxTwbEqkXs");
            getActivity().startActivity(intent);
        } else {
            StageFragment stageFragment = StageFragment.newInstance(stage.ordinal());
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, stageFragment, "StageFragment")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack("StageFragment")
                    .commit();
        }
    }

    public void updateStageCompletion() {
        // EXPLORE has no activities to track, and a missing stage is skipped, so the button keeps
        // whatever label it had.
        if (mStage != null && mStage != Activity.STAGE.EXPLORE) {
            int completedCount = 0;
            List<Activity> activities = mStage.getActivities(getActivity());
            for (Activity activity : activities) {
                // An activity counts as done only when its stored progress equals the COMPLETED
                // baseline; null progress counts as not done.
                if (activity.getUserProgress() != null && activity.getUserProgress() == Activity.COMPLETION.COMPLETED.progressBaseline()) {
                    completedCount++;
                }
            }

            // Label by position relative to the user's stage: a later stage reads LOCKED on a grey
            // button, an earlier one reads Completed, and the current one shows progress or
            // triggers advancement.
            if (mStage.ordinal() > User.getCurrentUser(getActivity()).getStageType().ordinal()) {
                mStartButton.setText("LOCKED");
                mStartButton.setBackgroundResource(R.drawable.rounded_gray_button);
            } else if (mStage.ordinal() < User.getCurrentUser(getActivity()).getStageType().ordinal()) {
                mStartButton.setText("Completed");
            } else if (mStage.ordinal() == User.getCurrentUser(getActivity()).getStage()) {
                // All activities are completed
                if (completedCount == mStage.getActivities(getActivity()).size() && mStage != Activity.STAGE.DIGIZEN) {
                    mStartButton.setText("Completed");
                    Activity.STAGE nextStage = Activity.STAGE.values()[mStage.ordinal() + 1];
                    // Only the in-memory user changes here; updateUserStageOnServer writes it to
                    // the local store after the server accepts it.
                    User.getCurrentUser(getActivity()).setStage(nextStage.ordinal());
                    showCompleteStageDialog(nextStage);
                    updateUserStageOnServer();
                } else {
                    // Partial progress shows a count, e.g. 2 of 5 done gives Continue (2/5); with
                    // none done the label set earlier stays.
                    if (completedCount > 0 && completedCount != mStage.getActivities(getActivity()).size()) {
                        mStartButton.setText("Continue (" + completedCount + "/" + mStage.getActivities(getActivity()).size() + ")");
                    }
                }
            }
        }
    }

    /**
     * Sends the current user with its new stage to the server. Only a successful reply also writes
     * the user to the local DAO.
     */
    private void updateUserStageOnServer() {
        WordpressAPI.sharedClient().updateUser(User.getCurrentUser(getActivity()), new WordpressAPI.OnUpdateUserCompleteListener() {
            @Override
            public void onComplete(User user, boolean succeeded, APTJsonVolleyError apiError) {
                Log.d("***", " update user's stage = " + user);
                // A page left meanwhile has no view to show the outcome on.
                if (succeeded) {
                    DaoManager.getInstance().update(User.getCurrentUser(getActivity()));
                    if (getView() != null) {
                        Snackbar.make(getView(), "Progress saved to server.", Snackbar.LENGTH_LONG).show();
                    }
                } else if (getView() != null) {
                    Snackbar.make(getView(), "Unable to save progress. Will retry later.", Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    private void showCompleteStageDialog(Activity.STAGE nextStage) {
        String message;
        // Reaching DIGIZEN gets the final message; any other next stage gets the generic one.
        if (nextStage == Activity.STAGE.DIGIZEN) {
            message = "You have completed all the stages! You are now a Digizen!";
        } else {
            message = "You have progressed to the next stage!";
        }
        new AlertDialog.Builder(getActivity())
                .setTitle("Awesome!")
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
