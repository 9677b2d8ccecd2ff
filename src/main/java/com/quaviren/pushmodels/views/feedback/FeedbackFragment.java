/*
 * Shows a feedback form where the user writes a message, says whether it concerns an event and, if
 * so, picks one, then sends it through a FeedbackController. The form state is kept in the
 * controller, not in the fragment: the message text, the yes choice and the chosen event label. It
 * is written there on every change and read back when the view is rebuilt, such as after returning
 * from PastEventFragment. The fragment is the controller's response listener while started and
 * unregisters in onStop. A server reply arrives through onFeedbackResponse, which shows it and
 * clears the form.
 */
package com.quaviren.pushmodels.views.feedback;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviren.pushmodels.Activities.IToolbarTitleHandler;
import com.quaviren.pushmodels.Activities.MainActivityWithToggle;
import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.controllers.FeedbackController;

public class FeedbackFragment extends Fragment implements FeedbackController.FeedbackResponseListener  {


    private LinearLayout feedbackContainer;
    private TextView feedbackLabel;
    private EditText feedbackEditText;
    private TextView rateOnGooglePlay;
    private TextView sendFeedback;
    private RadioGroup relatedRadioGroup;
    private FeedbackController feedbackController;
    private IToolbarTitleHandler titleHandler;
    private TextView selectEvent;
    private FrameLayout mHeaderContainer;

    /**
     * Package id put into the store link opened by the rate button.
     */
    private static final String APP_PNAME = "com.quaviren.pushmodels";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must be a MainActivityWithToggle; any other host makes this cast throw
        // ClassCastException.
        titleHandler = (MainActivityWithToggle) context;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (titleHandler != null) {
            titleHandler.onTitleChange ("Feedback");
        }
        // Registration is repeated here because onStop clears it, and onCreateView does not run
        // again when the fragment only restarts.
        feedbackController.setFeedbackListener (this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback , null);
        if (titleHandler != null) {
            titleHandler.onTitleChange ("Feedback");
        }
        mHeaderContainer = view.findViewById (R.id.feedbackScreen_headerContainer);
        // Must be obtained before setLayouts, which reads the controller to restore the event
        // label and the yes choice.
        feedbackController = FeedbackController.getStaticController (getActivity ());

        feedbackController.setFeedbackListener (this);

        setLayouts (view);



        return view;
    }

    @Override
    public void onResume() {
        super.onResume ();
        titleHandler.onTitleChange ("Feedback");
        // Restores the text that the text watcher copied into the controller; the hint is set only
        // when nothing was stored.
        if (feedbackController.getFeedBackMessage ()!= null && !feedbackController.getFeedBackMessage ().isEmpty ()) {
            feedbackEditText.setText (feedbackController.getFeedBackMessage ());
        }
        else {
            feedbackEditText.setHint ("Your feedback");
        }
    }

    private void setLayouts(View view) {
        feedbackContainer = view.findViewById (R.id.feedback_write_container);
        feedbackLabel = feedbackContainer.findViewById (R.id.signup_cell_one_text_view);
        feedbackLabel.setText ("Write your feedback below");
        feedbackEditText = feedbackContainer.findViewById (R.id.signup_edit_text);
        feedbackEditText.setSingleLine(false);
        feedbackEditText.setMaxLines (3);


        selectEvent = view.findViewById (R.id.feedback_select_event);
        if (feedbackController.getSelectButtonString() != null) {
            selectEvent.setText (feedbackController.getSelectButtonString());
            selectEvent.setVisibility (View.VISIBLE);
        }

        rateOnGooglePlay = view.findViewById (R.id.rate_on_google_play);
        sendFeedback = view.findViewById (R.id.send_feedback_button);

        relatedRadioGroup = view.findViewById (R.id.feedback_related_radio_group);



        // Converts 10 dp to pixels for the current density; at a density of 2.0 this gives 20 px,
        // so the group gets 20 px on top, bottom and left and 40 px on the right.
        int padding_in_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP ,10,getActivity().getResources().getDisplayMetrics());
        relatedRadioGroup.setPadding (padding_in_px, padding_in_px, 2 * padding_in_px, padding_in_px);

        // The choice is restored before setListeners runs, so it does not fire the checked-change
        // listener and does not clear the selected event.
        if (feedbackController.isYesActive ())  {
            relatedRadioGroup.check (R.id.feedback_related_yes_radio_button);
        }

        setListeners();
    }


    private void setListeners() {
        selectEvent.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRelatedEvent();
            }
        });
        rateOnGooglePlay.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // When no installed app handles the market scheme, startActivity throws
                    // ActivityNotFoundException and its message is shown as a toast instead.
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    Toast.makeText(FeedbackFragment.this.getContext(), anfe.getMessage(), Toast.LENGTH_SHORT).show();

                }
            }
        });
        sendFeedback.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 when neither radio button is checked.
                int r = relatedRadioGroup.getCheckedRadioButtonId();
                int checkRadioButtonId = r;
                // Checks run in order and stop at the first failure: empty text, then no yes/no
                // choice, then yes without a chosen event. Only when all pass is the text sent.
                if (feedbackEditText.getText().toString().isEmpty()){
                    feedbackEditText.setError("Please write some feedback before sending!");
                }
                else if ((relatedRadioGroup.getCheckedRadioButtonId () < 0)) {
                    Toast.makeText(getActivity(), "Please chose if the feedback it's related to an event!", Toast.LENGTH_SHORT).show();
                }
                else if (checkRadioButtonId == R.id.feedback_related_yes_radio_button && feedbackController.getSelectButtonString() == null) {
                    // The dialog's OK button leads straight to the event list, so the user can
                    // pick the missing event.
                    AlertDialog dialog = new AlertDialog.Builder (getActivity())
                            .setMessage ("Please select the event related to your feedback!")
                            .setPositiveButton ("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    selectRelatedEvent();
                                }
                            })
                            .create ();
                    dialog.show();
                }
                else {
                    // The server's answer comes back later through onFeedbackResponse, not from
                    // this call.
                    feedbackController.sendFeedbackToServer (feedbackEditText.getText().toString ());
                }
            }
        });
        feedbackEditText.addTextChangedListener (new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit is copied into the controller, so the message survives this view
                // being destroyed when the event list replaces the fragment.
                feedbackController.setFeedBackMessage (s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        relatedRadioGroup.setOnCheckedChangeListener (new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Yes shows the select button, labelled with the stored event or with a prompt. No
                // sets the stored event id to -1 and hides the button.
                if (checkedId == R.id.feedback_related_yes_radio_button) {
                    feedbackController.setYesActive(true);
                    if (feedbackController.getSelectButtonString() != null) {
                        selectEvent.setText(feedbackController.getSelectButtonString());
                    }
                    else {
                        selectEvent.setText("Select Event");
                    }
                    selectEvent.setVisibility (View.VISIBLE);
                }
                else if (checkedId == R.id.feedback_related_no_radio_button){
                    feedbackController.setYesActive (false);
                    feedbackController.setSelectedEventId (-1);
                    selectEvent.setVisibility (View.GONE);
                }
            }
        });

    }


    @Override
    public void onStop() {
        feedbackController.setFeedbackListener (null);
        super.onStop ();
    }

    public FeedbackFragment() {
    }

    public static Fragment newInstance () {
        return new FeedbackFragment ();
    }

    @Override
    public void onFeedbackResponse(String response) {
        // A null negative listener means the Ok button only dismisses the dialog.
        new AlertDialog.Builder (getActivity()).setTitle ("Feedback").setMessage (response)
        .setNegativeButton ("Ok", null).show ();
        // The controller is reset before the field is cleared. setText("") then fires the text
        // watcher, which stores an empty message in the controller.
        feedbackController.reset ();
        feedbackEditText.setText ("");
        selectEvent.setText ("Select Event");
    }

    private void selectRelatedEvent() {
        // Replaces this fragment in fragment_container. Adding the transaction to the back stack
        // lets PastEventFragment return here with popBackStack, which plays the zoom pop
        // animations.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager ()
                .beginTransaction ()
                .setCustomAnimations (R.anim.zoom_enter, R.anim.zoom_exit,
                        R.anim.zoom_enter, R.anim.zoom_exit)
                .replace (R.id.fragment_container, new PastEventFragment ());
        transaction.addToBackStack ("MAINSTACK");
        // Commit the transaction
        transaction.commit();
    }
}
