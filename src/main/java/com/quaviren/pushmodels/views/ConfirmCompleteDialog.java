/*
 * Shows a non-cancelable confirmation dialog whose close button swaps the main content back to the
 * details screen of one event. The event position goes into the fragment arguments in newInstance,
 * is read back in onCreateView, and is used in onClick.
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

public class ConfirmCompleteDialog extends DialogFragment implements View.OnClickListener {

    Button btn_close_dialog;
    private int eventPosition;

    /**
     * Storing the position in the arguments Bundle rather than a field lets the fragment manager
     * restore it if the dialog is recreated.
     */
    public static ConfirmCompleteDialog newInstance(int eventPosition) {
        ConfirmCompleteDialog ccd = new ConfirmCompleteDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("eventPosition", eventPosition);
        ccd.setArguments(bundle);
        return ccd;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_confirmation_complete, null);

        btn_close_dialog = (Button) v.findViewById(R.id.btn_close_dialog);
        btn_close_dialog.setOnClickListener(this);

        // getArguments() is set only by newInstance, so creating this dialog with its plain
        // constructor would make this line fail.
        this.eventPosition = getArguments().getInt("eventPosition");

        // With cancel disabled, back presses and outside touches are ignored, so the close button
        // is the only way out.
        this.setCancelable(false);

        return v;
    }


	/**
	 * This replaces whatever is in fragment_container with a new details fragment for the stored
	 * position, and the transaction is not added to the back stack.
	 */
	@Override
    public void onClick(View v) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, EventsDetailsFragment.getInstance(eventPosition));
        fragmentTransaction.commit();
    }
}
