/*
 * Checks whether a newer app version is published and, if so, offers the user an update.
 * getServerAppVersion downloads a JSON document on a background thread. Back on the main thread,
 * its android field is compared with the installed versionName, and a non-cancelable dialog links
 * to the store listing. One shared instance holds the context used for the dialog and the store
 * intents, plus a flag that stops a second dialog from opening while one is shown.
 */
package controllers;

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

import org.json.JSONException;
import org.json.JSONObject;

public class VersionController
{
    private Context mContext;

    /**
     * Lazily created shared instance. Each getStaticController call swaps in the caller's context
     * when it differs from the stored one.
     */
    private static VersionController controller;

    /**
     * Set when the dialog is shown and cleared only by the cancel button.
     */
    private boolean isDialogShowing = false;

    public static VersionController getStaticController (Context context)
    {
        if(controller == null)
        {
            controller = new VersionController(context);
        }

        if(context != controller.getmContext())
        {
            controller.setMContext(context);
        }
        return controller;
    }

    private VersionController (Context context)
    {
        this.mContext = context;
    }



    private Context getmContext ()
    {
        return mContext;
    }

    public void setMContext(Context context)
    {
        mContext = context;
    }

    public void getServerAppVersion()
    {

        // Returns at once; the comparison and any dialog happen later in onPostExecute on the main
        // thread.
        new GetVersionAsync().execute();
    }


    private class GetVersionAsync extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Stays empty if connecting or reading fails, because exceptions are only printed.
            String result = "";
            String urlString = "https://www.app-host.example/mobileapps.php";
            HttpURLConnection urlConnection = null;
            try{
                URL url = new URL(urlString);
                urlConnection = (HttpURLConnection)url.openConnection();
                InputStream in = urlConnection.getInputStream();
                InputStreamReader isw = new InputStreamReader(in);
                // Reads one character at a time until -1, echoing each to standard output and
                // appending it to the result.
                int data = isw.read();
                while (data != -1)
                {
                    char current = (char) data;
                    data = isw.read();
                    System.out.print(current);
                    result += current;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally {
                // The inner try stops a failed disconnect, such as on a connection that never
                // opened, from escaping doInBackground.
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // An empty or non-JSON body throws JSONException, which is printed, so no dialog
                // appears.
                JSONObject obj = new JSONObject(result);
                if (result != null || !result.equals(""))
                {
                    String vnc = obj.getString("android");
                    String myVnc = getMyVersionNumber();

                    // The versions are compared number by number. The dialog appears whenever the
                    // server's version is newer than the installed one, for example "2.1" against
                    // "2.0".
                    int res = compareVersions(vnc, myVnc);

                    if (res > 0) {
                        showUpdateDialog(obj.getString("android"));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }


    /**
     * Compares dot-separated parts as whole numbers without parsing them. Each part is cut at its
     * first non-digit and stripped of leading zeros. A longer digit string counts as larger, and
     * strings of equal length are compared as text. For 2.10 against 2.9, the second parts 10 and
     * 9 differ in length, giving 1. A missing part counts as empty, so 1.0 equals 1. A positive
     * result means a is newer.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i].replaceAll("\\D.*", "").replaceFirst("^0+", "") : "";
            String y = i < pb.length ? pb[i].replaceAll("\\D.*", "").replaceFirst("^0+", "") : "";
            // Comparing lengths first avoids integer overflow on long parts and makes 10 rank
            // above 9, which plain text order would not.
            int c = x.length() != y.length() ? x.length() - y.length() : x.compareTo(y);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Returns the versionName of the installed package, read through PackageManager.
     */
    private String getMyVersionNumber () {
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo info = null;
        try {
            info = packageManager.getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return info.versionName;
    }

    public void showUpdateDialog(String serverVersionCode)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Not cancelable, so the dialog closes only through the cancel button.
        builder.setCancelable(false);

        LayoutInflater inflater = LayoutInflater.from(mContext);

        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.update_app_dialog, null);
        builder.setView(view);

        Button cancelButton = (Button) view.findViewById(R.id.cancel_button);
        // The dialog is created before the listeners are attached so the cancel listener can
        // dismiss it.
        final Dialog d = builder.create();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                isDialogShowing = false;
            }
        });

        TextView message = (TextView) view.findViewById(R.id.message_update_textView);
        message.setText("Version " + serverVersionCode + " is now available.  Please update on Google Play!");

        Button updateButton = (Button) view.findViewById(R.id.update_button);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String appPackageName = mContext.getPackageName(); // getPackageName() from Context or Activity object
                try {
                    // Tries the store app's market URI first and falls back to the web listing
                    // when no activity can handle it.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });


        // Prevents stacked dialogs when the check runs again before the first dialog is dismissed.
        if (!isDialogShowing)
        {
            d.show();
            isDialogShowing = true;
        }
    }
}
