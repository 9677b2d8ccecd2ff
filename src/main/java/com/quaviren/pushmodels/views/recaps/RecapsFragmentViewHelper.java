/*
 * Builds an image-source chooser whose base choice is any app that returns an image from content,
 * and adds one explicitly targeted entry for each installed camera app. The chooser is started for
 * a result from the activity passed in, so the picked or captured image comes back through that
 * activity.
 */
package com.quaviren.pushmodels.views.recaps;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import utils.Utils;

public class RecapsFragmentViewHelper {

    Context context;

    /**
     * context must be an Activity, because it starts the chooser for a result. Camera apps are
     * told to write to outputFileUri, supplied by the caller. The result arrives
     * under IMAGE_FROM_FILE_REQUEST.
     */
    public void openImageIntent(Context context, Uri outputFileUri) {

        File root = new File(Environment.getExternalStorageDirectory() + File.separator + "MyDir" + File.separator);
        root.mkdirs();
        String fname = Utils.getUniqueImageFilename();
        File sdImageMainDirectory = new File(root, fname);

        Uri outputFileUri2 = Uri.fromFile(sdImageMainDirectory);

        // Camera.
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = context.getPackageManager();
        // Every activity that handles image capture is listed, and each gets its own copy of the
        // capture intent pinned to its package and component, so the chooser shows it as its own
        // entry.
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            // Each camera copy carries the caller's output URI, not the file URI built above.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            cameraIntents.add(intent);
        }

        // Filesystem.
        final Intent galleryIntent = new Intent();
        // The gallery intent is the chooser's base; the camera intents are added as its initial
        // intents, so with no camera app installed the chooser lists only content sources.
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[0]));

        ((Activity)context).startActivityForResult(chooserIntent, RecapsFragment.IMAGE_FROM_FILE_REQUEST);
    }

}
