/*
 * Rebuilds the support action bar for whichever screen fragment is passed in. setActionBar
 * inflates a fresh custom view, binds its title, back area and buttons to fields, and then runs a
 * sequence of type checks. Each check sets text, visibility and click handlers for one fragment
 * type. Some checks return early, while the rest fall through, so later checks can still change
 * the same views. Clicks are forwarded to the ActionBarEventListener, and some branches also
 * navigate themselves. The static event name links two fragment types shown at different times.
 */
package com.quaviren.pushmodels.views;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.controllers.EventsController;
import com.quaviren.pushmodels.views.event.EventsDetailsFragment;
import com.quaviren.pushmodels.views.event.EventsViewFragment;
import com.quaviren.pushmodels.views.feedback.FeedbackFragment;
import com.quaviren.pushmodels.views.recaps.RecapsFragment;
import com.quaviren.pushmodels.views.signup.PersonalInformationFragment;
import com.quaviren.pushmodels.views.signup.PrivacyPolicyAgreementFragment;
import com.quaviren.pushmodels.views.signup.StatsAndInterestsFragment;

import models.EventsModel;

import opportunities.OpportunitiesViewFragment;
import opportunities.OpportunityDetailsFragment;
import opportunities.modeltests.ModelTestFragment;

import profile.ProfileViewFragment;

public class CustomActionBar {

    /**
     * These view fields are re-bound on every setActionBar call and point into the most recently
     * inflated custom view.
     */
    TextView titleTextView;
    ImageButton leftImageButton;
    Button leftButton;

    View defaultView;

    RelativeLayout backLayout;

    /**
     * This is static so the event name outlives the instance that set it. The
     * EventsDetailsFragment branch writes it and the EventsConfirmView branch reads it later.
     * Until then it is null.
     */
    static String  s_ue_name;
    TextView backText;



    //used to communicate with fragments that use the action bar
    public interface ActionBarEventListener {
        public void onRightButtonClicked();
        public void onLeftButtonClicked();
    }

    //set the action bar using the appropriate properties for the fragment passed in

    public void setActionBar(final Fragment fragment, final ActionBarEventListener listener) {



        // The host activity must be an AppCompatActivity with a support action bar, otherwise this
        // cast or the calls on actionBar fail.
        ActionBar actionBar = ((AppCompatActivity) fragment.getActivity()).getSupportActionBar();
        // Setting the layout replaces the previous custom view, so listeners and visibility set
        // for the previous fragment are discarded and every call starts from the layout's
        // defaults.
        actionBar.setCustomView(R.layout.action_events);
        defaultView = actionBar.getCustomView();

        leftImageButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.action_left);
        leftButton = (Button) actionBar.getCustomView().findViewById(R.id.action_left_button);
        titleTextView = (TextView) actionBar.getCustomView().findViewById(R.id.action_title);

        backText= (TextView) actionBar.getCustomView().findViewById(R.id.backText);
        backLayout= (RelativeLayout) actionBar.getCustomView().findViewById(R.id.backButton);


        final Button rightButton = (Button) actionBar.getCustomView().findViewById(R.id.action_right);
        EventsController.getmEvents();

        // This replaces the whole display-options mask, so the home icon and standard title are
        // hidden and only the custom view shows.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        //display the correct information in the action bar for the fragment passed in

        if (fragment instanceof OpportunityDetailsFragment) {
            OpportunityDetailsFragment odf = (OpportunityDetailsFragment) fragment;


            titleTextView.setVisibility(View.GONE);
            backLayout.setVisibility(View.VISIBLE);
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.getActivity().getSupportFragmentManager().popBackStackImmediate();
                }
            });



            rightButton.setVisibility(View.GONE);
            rightButton.setBackgroundResource(R.drawable.share_button);
            return;
        }
        // There is no return here, so execution continues into the later checks. This fragment
        // ends at the final else, which makes the title visible.
        if (fragment instanceof PersonalInformationFragment) {

            rightButton.setVisibility(View.VISIBLE);
            rightButton.setBackgroundResource(0);
            rightButton.setText("Next");
            // LayoutParams.width is in pixels, so 120 here is not density-scaled. Setting it
            // directly on the existing params object takes effect on the next layout pass.
            rightButton.getLayoutParams().width = 120;
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRightButtonClicked();
                }
            });

            leftButton.setVisibility(View.VISIBLE);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is notified before finish(), so the fragment can react while
                    // its activity still exists.
                    listener.onLeftButtonClicked();
                    fragment.getActivity().finish();
                }
            });

            titleTextView.setText("Personal Information");

        }

        // The Next button moves on here itself, unlike the personal-information step. It pushes
        // the privacy-policy step into signup_fragment_container and adds it to the back stack so
        // Back returns to this step.
        if (fragment instanceof StatsAndInterestsFragment) {

            rightButton.setBackgroundResource(0);
            rightButton.setText("Next");
            rightButton.getLayoutParams().width = 120;
            rightButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    listener.onRightButtonClicked();

                    FragmentTransaction fragmentTransaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.signup_fragment_container, PrivacyPolicyAgreementFragment.newInstance());
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });

            leftButton.setVisibility(View.VISIBLE);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.getActivity().finish();
                }
            });

            titleTextView.setText("Vital Stats/Interests");

        }

        if (fragment instanceof PrivacyPolicyAgreementFragment) {

            rightButton.setVisibility(View.VISIBLE);
            rightButton.setBackgroundResource(0);
            rightButton.setText("Save");
            rightButton.getLayoutParams().width = 120;
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onRightButtonClicked();
                }
            });

            leftButton.setVisibility(View.VISIBLE);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.getActivity().finish();
                }
            });

            titleTextView.setText("Privacy Policy/Agreement");
            // setTextSize(float) takes scaled pixels, so 17sp is used, presumably so the longer
            // title fits.
            titleTextView.setTextSize(17);
        }

        // This returns early, so the final else never runs for the profile screen.
        if (fragment instanceof ProfileViewFragment) {


            titleTextView.setText("Profile");

            rightButton.setVisibility(View.VISIBLE);
            rightButton.getLayoutParams().width = 120;
            rightButton.setBackgroundResource(0);
            rightButton.setText("Save");
            leftImageButton.setVisibility(View.VISIBLE);
            leftImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the left button guards against a null listener. The right button calls
                    // it directly.
                    if (listener != null) {
                        listener.onLeftButtonClicked();
                    }
                }
            });

            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRightButtonClicked();
                }
            });
            return;
        }

        // INVISIBLE rather than GONE keeps the buttons' layout space.
        if (fragment instanceof FeedbackFragment) {
            titleTextView.setText("Feedback");
            leftButton.setVisibility(View.INVISIBLE);
            rightButton.setVisibility(View.INVISIBLE);
            leftImageButton.setVisibility(View.INVISIBLE);

        }

        // An exact class comparison matches only OpportunitiesViewFragment itself, not subclasses
        // as instanceof would. A throwaway instance is built just to read its class. The image
        // button is hidden and then shown again, so it ends up visible with the listener attached.
        if (fragment.getClass().equals(new OpportunitiesViewFragment().getClass())) {
            leftImageButton.setVisibility(View.GONE);
            titleTextView.setText("Opportunities");
            rightButton.setVisibility(View.GONE);

            leftImageButton.setVisibility(View.VISIBLE);
            leftImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLeftButtonClicked();
                    }
                }
            });

        }
        // The left image button starts a fresh events fetch through a new EventsController. All
        // three completion callbacks are empty, so nothing here reacts to the result.
        if (fragment.getClass().equals(EventsViewFragment.class)) {

            leftImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    EventsController ec = new EventsController(fragment.getActivity());
                    ec.getEventsList(new EventsController.EventsControllerCompletionHandler() {
                        @Override
                        public boolean onEventsListGenerated() {
                            return false;
                        }

                        @Override
                        public void onCheckInComplete() {

                        }

                        @Override
                        public void onCheckOutComplete() {

                        }
                    });
                }
            });




            leftImageButton.setVisibility(View.VISIBLE);

            rightButton.setVisibility(View.INVISIBLE);
        }

        // This reads s_ue_name as last written by the EventsDetailsFragment branch. Back hides the
        // back widgets and queues an asynchronous pop of the back stack.
        if (fragment instanceof EventsConfirmView) {

            backText.setText(s_ue_name);
            backLayout.setVisibility(View.VISIBLE);
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    backText.setVisibility(View.INVISIBLE);
                    backLayout.setVisibility(View.INVISIBLE);
                    fragment.getActivity().getSupportFragmentManager().popBackStack();

                }
            });
        }

        // As with the opportunities check, this is an exact class match that uses a throwaway
        // instance.
        if (fragment.getClass().equals(new SettingsView().getClass())) {
            leftImageButton.setVisibility(View.GONE);

            titleTextView.setText("Settings");
            rightButton.setVisibility(View.GONE);
        }

        // This returns early, so the events-details check and the final else do not run for
        // recaps.
        if (fragment instanceof RecapsFragment) {

            titleTextView.setText("Recaps");
            rightButton.setVisibility(View.VISIBLE);
            rightButton.getLayoutParams().width = 120;
            rightButton.setBackgroundResource(0);
            rightButton.setText("Save");

            leftImageButton.setVisibility(View.GONE);
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setBackgroundResource(0);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLeftButtonClicked();
                    }
                }
            });

            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRightButtonClicked();
                }
            });
            return;
        }

        // The displayed name comes from a newly constructed EventsModel, not from the fragment. It
        // is also saved in s_ue_name for a later EventsConfirmView.
        if (fragment.getClass().equals(new EventsDetailsFragment().getClass())) {

            EventsDetailsFragment df= (EventsDetailsFragment) fragment;
            EventsModel eventsModel = new EventsModel();

            s_ue_name = eventsModel.ue_name().toString();
            backText.setText(eventsModel.ue_name());
            titleTextView.setVisibility(View.GONE);
            backLayout.setVisibility(View.VISIBLE);
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back click resets the label and hides the back area, then leaves the
                    // actual navigation to the listener.
                    backText.setText("notatitle");
                    backText.setVisibility(View.INVISIBLE);
                    backLayout.setVisibility(View.INVISIBLE);
                    if (listener != null) {
                        listener.onLeftButtonClicked();
                    }
                }
            });

            // The share background is set while the button stays GONE, and its click handler does
            // nothing.
            rightButton.setVisibility(View.GONE);
            rightButton.setBackgroundResource(R.drawable.share_button);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        else  titleTextView.setVisibility(View.VISIBLE);

        if (fragment.getClass().equals("")) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        }

        if (fragment.getClass().equals(null)) {
            backLayout.setVisibility(View.VISIBLE);
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.onDestroy();
                }
            });
            titleTextView.setText("Events map");
        }


        // This runs after the else above, so its GONE title wins. The left button calls the
        // listener without a null check.
        if (fragment instanceof ModelTestFragment){
            titleTextView.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);

            leftButton.setVisibility(View.VISIBLE);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                     listener.onLeftButtonClicked();
                }
            });


        }

    }
}
