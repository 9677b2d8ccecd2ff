/*
 * Shows a non-cancelable "denied" confirmation dialog whose close button returns the main content
 * to one event's details screen. newInstance puts the event position in the arguments,
 * onCreateView reads it back, and onClick uses it to build the details fragment.
 */
package com.quaviren.pushmodels.views;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.views.event.EventsDetailsFragment;

public class ConfirmDeniedDialog extends DialogFragment implements View.OnClickListener {

    Button btn_close_dialog;
    private int eventPosition;

    /**
     * The position goes into the arguments Bundle so it survives the fragment manager recreating
     * the dialog, which a plain field would not.
     */
    public static ConfirmDeniedDialog newInstance(int eventPosition)
    {
        ConfirmDeniedDialog cdd =new ConfirmDeniedDialog();
        Bundle bundle =new Bundle();
        bundle.putInt("eventPosition",eventPosition);
        cdd.setArguments(bundle);
        return cdd;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.dialog_confirmation_denied,null);

        btn_close_dialog=(Button)v.findViewById(R.id.btn_close_dialog);
        btn_close_dialog.setOnClickListener(this);

        // This needs arguments created by newInstance. The plain constructor leaves getArguments()
        // null.
        this.eventPosition = getArguments().getInt("eventPosition");

        // Disabling cancel means only btn_close_dialog can leave this dialog.
        this.setCancelable(false);

        return v;
    }


	/**
	 * This replaces the content of fragment_container with a fresh EventsDetailsFragment for the
	 * saved position, without adding the transaction to the back stack.
	 */
	@Override
    public void onClick(View v) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, EventsDetailsFragment.getInstance(eventPosition));
        fragmentTransaction.commit();
    }
}
