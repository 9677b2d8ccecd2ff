/*
 * Checks the server for the newest Android version of the app and, when it is higher than the
 * installed version name, shows an update dialog that cannot be cancelled and links to the Play
 * Store. getStaticController keeps one shared instance and rebinds its context to the most recent
 * caller. getServerAppVersion starts a background fetch whose JSON result is read on the UI
 * thread, compared by updateVersion against getMyVersionNumber, and handed to showUpdateDialog.
 * The isDialogShowing flag is shared between the show step and the cancel button, so a second
 * dialog does not open while one is up.
 */
package com.quaviren.pushmodels.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviren.pushmodels.R;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import networkUtils.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionController {

    /**
     * Single shared instance, created lazily by getStaticController and reused for every later
     * call.
     */
    private static VersionController controller;

    private VersionController(Context pContext)
    {
        mContext = pContext;
    }

    private Context mContext;
    /**
     * Set when the dialog is shown and cleared only by its cancel button, so repeated version
     * checks do not stack dialogs on top of each other.
     */
    private boolean isDialogShowing = false;
    /**
     * The context is replaced whenever the caller passes a different reference, so later dialogs
     * and store intents use the latest caller's context, which must be an Activity for
     * showUpdateDialog.
     */
    public static VersionController getStaticController(Context pContext)
    {
        if(controller==null)
            controller = new VersionController(pContext);
        if(pContext!=controller.getmContext())
            controller.setMContext(pContext);
        return controller;
    }

    private Context getmContext() {
        return mContext;
    }

    public void setMContext(Context pMContext) {
        this.mContext = pMContext;
    }

    /**
     * Returns at once; the comparison and any dialog happen later in GetVersionAsync.onPostExecute
     * on the UI thread.
     */
    public void getServerAppVersion()
    {
        new GetVersionAsync().execute();
    }

    private class GetVersionAsync extends AsyncTask<Void,Void,String>
    {

        @Override
        protected String doInBackground(Void... params) {
            String inputStr="";
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(ServerRequest.onApiHost(ServerRequest.NEW_VERSION_URL));
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = urlConnection.getInputStream();
                InputStreamReader isw = new InputStreamReader(in);

                int data = isw.read();
                while (data != -1) {
                    char current = (char) data;
                    data = isw.read();

                    System.out.print(current);
                    inputStr += current;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                try {
                    urlConnection.disconnect();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return inputStr;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                JSONObject jObj = new JSONObject(s);
                if(s != null)
                {
                    if(updateVersion(jObj.getString("android"),getMyVersionNumber()))
                    {
                        showUpdateDialog(jObj.getString("android"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(s);
        }
    }

    /**
     * Returns the installed package's versionName, the dotted string that updateVersion compares
     * against the server value.
     */
    private String getMyVersionNumber()
    {
        PackageInfo packageInfo  = null;
        PackageManager manager = mContext.getPackageManager();
        try {
            packageInfo = manager.getPackageInfo(
                    mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo.versionName;
    }

    /**
     * Builds the dialog from the update_app_dialog layout; the update button does not dismiss it,
     * so it stays open after the store opens and only the cancel button closes it.
     */
    public void showUpdateDialog(final String version)
    {

        AlertDialog.Builder alert;

        alert = new AlertDialog.Builder(mContext);

        alert.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        LinearLayout alertLayout = (LinearLayout) inflater.inflate(R.layout.update_app_dialog, null);
        alert.setView(alertLayout);
        Button cancelButton = (Button) alertLayout.findViewById(R.id.cancel_button);

        final Dialog dialogYes =  alert.create();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogYes.dismiss();
                isDialogShowing = false;

            }
        });
        TextView updateTextView = (TextView) alertLayout.findViewById(R.id.message_update_textView);
        updateTextView.setText("Version " + version + " is now available.  Please update on Google Play!");

        Button updateButton = (Button) alertLayout.findViewById(R.id.update_button);

        updateButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                String appPackageName=mContext.getPackageName();
                try {
                    // The market URI is tried first; when no activity can handle it, the https
                    // Play Store page is opened in its place.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        // The dialog is shown only if the activity is not finishing and no dialog from this
        // controller is still open.
        if(!((Activity)mContext).isFinishing() && !isDialogShowing) {
            dialogYes.show();
            isDialogShowing = true;
        }

    }

    // Compares dotted version strings part by part; true if newVersion is higher.
    private boolean updateVersion(String newVersion, String oldVersion)
    {
        String[] new_ = newVersion.split("\\.");
        String[] old = oldVersion.split("\\.");

        boolean retVal = false;

        // The loop ends at the first part that is higher (retVal) or lower (break), or when the
        // shorter array runs out. For example, "1.10" against "1.9" gives 1=1, then 10>9, so true;
        // "2.0" against "2.0.1" has equal parts until "2.0" ends, so false.
        for(int i =0; !( retVal) && (i < new_.length && i < old.length); i++)
        {
            try
            {
                int newPart = Integer.parseInt(new_[i]);
                int oldPart = Integer.parseInt(old[i]);
                if(newPart < oldPart)
                    break;
                retVal = newPart > oldPart;
            }
            catch(NumberFormatException e)
            {
                e.printStackTrace();
                // A part that is not a number counts as newer; for example, "1.2b" against "1.2"
                // fails to parse "2b" and returns true.
                retVal = true;
            }
        }
        return retVal;
    }


}
