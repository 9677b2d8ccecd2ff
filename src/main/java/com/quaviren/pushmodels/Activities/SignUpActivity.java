/*
 * Runs the sign-up flow by swapping three step fragments into one container and keeping the
 * current one as an ISignupActivityListener. A handler on a static connection receiver shows a
 * non-cancelable progress dialog when the network is lost, which lets the user abandon sign-up,
 * and dismisses it when the network returns. The lifecycle methods decide whether that dialog
 * exists at the time. Activity results are passed on to every attached fragment.
 */
package com.quaviren.pushmodels.Activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.fragments.BackHandlerFragment;
import com.quaviren.pushmodels.views.signup.PersonalInformationFragment;
import com.quaviren.pushmodels.views.signup.PrivacyPolicyAgreementFragment;
import com.quaviren.pushmodels.views.signup.StatsAndInterestsFragment;

import java.io.Serializable;
import java.util.List;

import networkUtils.ConnectionChangeReceiver;

public class SignUpActivity extends AppCompatActivity implements BackHandlerFragment.BackHandlerInterface, Serializable {


    public static final int ITEM_SELECTED = 100;

    /**
     * The step fragment chosen last. It is assigned before that fragment's transaction is
     * committed.
     */
    private ISignupActivityListener mListener;
    private ProgressDialog mConnectionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");

        //react on connection changes
        ConnectionChangeReceiver.setmStaticReceiver();
        // The dialog is shown only while mConnectionDialog is non-null, that is, between onResume
        // and onStop, or while it is showing. A loss of network while stopped is ignored.
        ConnectionChangeReceiver.getmStaticReceiver().setmHandler(new ConnectionChangeReceiver.NetworkAvailableChangeListener() {
            @Override
            public void onActiveNetworkAvailable(boolean netAvailable) {

                Log.d("Signup", "onActiveNetworkAvailable: ");
                // The dialog is set up again on each loss. Its negative button dismisses it and
                // finishes the activity, which ends sign-up.
                if(!netAvailable){
                    if (mConnectionDialog != null){
                        mConnectionDialog.setCancelable(false);
                        mConnectionDialog.setTitle("No internet connection!");
                        mConnectionDialog.setMessage("Please wait for connection!");
                        mConnectionDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel Sign Up", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        mConnectionDialog.show();

                    }
                }else{
                    if (mConnectionDialog != null && mConnectionDialog.isShowing() ){
                        mConnectionDialog.dismiss();
                    }
                }
            }
        });

        // The first step is not added to the back stack, so pressing Back on it falls through to
        // the activity's default handling.
        goToPersonalInformation(false);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new dialog is created on resume unless one is still showing; onStop drops one that
        // is not showing, and onDestroy dismisses one that is.
        if (mConnectionDialog == null) {
            mConnectionDialog = new ProgressDialog(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mConnectionDialog != null && !mConnectionDialog.isShowing()) {
            mConnectionDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mConnectionDialog != null && mConnectionDialog.isShowing()) {
            mConnectionDialog.dismiss();
        }
    }

    /**
     * Each step method builds a new fragment instance, and the cast throws ClassCastException if
     * that fragment does not implement ISignupActivityListener.
     */
    public void goToPersonalInformation(boolean addToBackStack){
        PersonalInformationFragment personalInformationFragment = PersonalInformationFragment.newInstance();
        mListener = (ISignupActivityListener) personalInformationFragment;
        changeFragment(personalInformationFragment,addToBackStack);



    }
    public void goToStatsAndInterests(boolean addToBackStack){
        StatsAndInterestsFragment statsAndInterestsFragment = StatsAndInterestsFragment.newInstance();
        mListener = (ISignupActivityListener) statsAndInterestsFragment;
        changeFragment(statsAndInterestsFragment,addToBackStack);




    }
    public void goToPrivacyPolicy(boolean addToBackStack){
        PrivacyPolicyAgreementFragment privacyPolicyAgreementFragment = PrivacyPolicyAgreementFragment.newInstance();
        mListener = (ISignupActivityListener) privacyPolicyAgreementFragment;
        changeFragment(privacyPolicyAgreementFragment,addToBackStack);


    }

    /**
     * replace removes any fragment already in the container. commit is asynchronous, so the new
     * fragment is attached only when the transaction runs.
     */
    private void changeFragment(Fragment fragment, boolean addToBackStack){
        android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.signup_fragment_container, fragment);

        if (addToBackStack){
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 2001 is only logged here, and grantResults are not checked.
        if (requestCode == 2001){
            Log.i("SignUpActivity", "onRequestPermissionsResult: persmission for camera and storage ok");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every attached fragment receives every result, so each one must filter by request code
        // itself. The list may contain null entries, which is why each entry is checked.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList){
            if (fragment != null){
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    /**
     * Empty: the fragment passed in is not stored.
     */
    @Override
    public void setSelectedFragment(BackHandlerFragment selectedFragment) {

    }

    //implemented in personal information, statistics, privacy policy,
    public interface ISignupActivityListener{
        /**
         * Each step fragment passed to the goTo methods must implement this interface, because it
         * is cast to it when assigned to mListener.
         */
        void onLeftClicked();
        void onRightClicked();
    }
}
