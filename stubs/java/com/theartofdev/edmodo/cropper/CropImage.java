// Stands in for CropImage of Android-Image-Cropper (com.theartofdev.edmodo:android-image-cropper),
// which Maven Central does not serve. A small stand-in: it hands the crop on to uCrop
// (com.yalantis.ucrop.UCrop), whose result comes back under UCrop.REQUEST_CROP.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * Entry point of the cropper: CropImage.activity(uri).start(context, fragment).
 */
public final class CropImage {

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * Starts the crop screen for one source image.
     */
    public static final class ActivityBuilder {

        private final Uri mSource;

        private ActivityBuilder(Uri source) {
            mSource = source;
        }

        /**
         * Starts uCrop for the fragment. The cropped image is written to a new file in the app's
         * cache folder; UCrop.getOutput(data) gives its Uri in the fragment's onActivityResult.
         */
        public void start(Context context, Fragment fragment) {
            File destination = new File(context.getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            UCrop.of(mSource, Uri.fromFile(destination)).start(context, fragment);
        }
    }
}
