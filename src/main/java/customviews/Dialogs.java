/*
 * Shows a two-button dialog about saving photos; both buttons pop the top entry off the activity's
 * support fragment back stack, and only Save notifies the listener first.
 */
package customviews;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

public class Dialogs {

    public interface OnSaveEventsDetailsPictures {
        public void onSaveEventsDetailsPicturesPressed();
    }

    /**
     * The context must be a FragmentActivity, because both button handlers cast it to one; a null
     * listener is allowed and only skips the save callback.
     */
    public static void showDiscardPhotoDialog(final Context context, final OnSaveEventsDetailsPictures listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Press Save to Send Pictures to Server");
        builder.setTitle("Save Photos");
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null) {
                            listener.onSaveEventsDetailsPicturesPressed();
                        }
                        ((FragmentActivity) context).getSupportFragmentManager().popBackStackImmediate();
                    }
                })
                .setNegativeButton("Discard", new DialogInterface.OnClickListener() {
                    // Discard leaves the screen without any callback, so no save is triggered.
                    public void onClick(DialogInterface dialog, int id) {
                        ((FragmentActivity) context).getSupportFragmentManager().popBackStackImmediate();
                    }
                });

        // Create the AlertDialog object and show it
        builder.create().show();
    }
}
