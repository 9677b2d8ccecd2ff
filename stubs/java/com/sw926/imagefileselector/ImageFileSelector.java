// Stands in for ImageFileSelector of the ImageFileSelector library (com.sw926.imagefileselector),
// which Maven Central does not serve. A small stand-in: it starts the gallery picker or the camera
// and hands the resulting file path to its callback.
package com.sw926.imagefileselector;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Picks an image from the gallery or takes one with the camera. The host activity must pass its
 * results to onActivityResult; a result with the request code of the last selectImage or takePhoto
 * call ends in callback.onSuccess(path of a local image file) or callback.onError(reason).
 */
public class ImageFileSelector {

    private static final String TAG = "ImageFileSelector";

    public interface Callback {
        void onSuccess(String file);

        void onError(ErrorResult errorResult);
    }

    private Callback mCallback;
    private int mRequestCode = -1;
    private boolean mTakingPhoto;
    private File mPhotoFile;

    public ImageFileSelector(Context context) {
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Opens the system image picker; the picked image arrives in onActivityResult.
     */
    public void selectImage(Activity activity, int requestCode) {
        mRequestCode = requestCode;
        mTakingPhoto = false;
        mPhotoFile = null;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // No document picker: fall back to the gallery's pick action.
            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            try {
                activity.startActivityForResult(pick, requestCode);
            } catch (ActivityNotFoundException e2) {
                Log.w(TAG, "selectImage: no activity can pick an image", e2);
                notifyError(ErrorResult.error);
            }
        }
    }

    /**
     * Creates a new file in the app's pictures folder and starts the camera to write into it.
     */
    public void takePhoto(Activity activity, int requestCode) {
        mRequestCode = requestCode;
        mTakingPhoto = true;
        try {
            mPhotoFile = createImageFile(activity);
        } catch (IOException e) {
            Log.w(TAG, "takePhoto: cannot create the photo file", e);
            mPhotoFile = null;
            notifyError(ErrorResult.error);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "takePhoto: no camera activity", e);
            notifyError(ErrorResult.error);
        }
    }

    /**
     * Handles the result of the picker or camera started last. Results with another request code
     * are ignored.
     */
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mRequestCode == -1) {
            return;
        }
        mRequestCode = -1;
        if (resultCode != Activity.RESULT_OK) {
            notifyError(ErrorResult.canceled);
            return;
        }
        try {
            if (mTakingPhoto) {
                handlePhoto(context, data);
            } else {
                handlePick(context, data);
            }
        } catch (IOException e) {
            Log.w(TAG, "onActivityResult: cannot read the image", e);
            notifyError(ErrorResult.error);
        }
    }

    private void handlePhoto(Context context, Intent data) throws IOException {
        File photo = mPhotoFile;
        mPhotoFile = null;
        if (photo != null && photo.exists() && photo.length() > 0) {
            notifySuccess(photo.getAbsolutePath());
            return;
        }
        // A camera that ignores EXTRA_OUTPUT returns only a small bitmap under "data".
        Bundle extras = data != null ? data.getExtras() : null;
        Object thumbnail = extras != null ? extras.get("data") : null;
        if (thumbnail instanceof Bitmap) {
            File file = photo != null ? photo : createImageFile(context);
            OutputStream out = new FileOutputStream(file);
            try {
                ((Bitmap) thumbnail).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            notifySuccess(file.getAbsolutePath());
            return;
        }
        notifyError(ErrorResult.error);
    }

    private void handlePick(Context context, Intent data) throws IOException {
        Uri uri = data != null ? data.getData() : null;
        if (uri == null) {
            notifyError(ErrorResult.error);
            return;
        }
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            File file = new File(uri.getPath());
            if (file.exists()) {
                notifySuccess(file.getAbsolutePath());
            } else {
                notifyError(ErrorResult.error);
            }
            return;
        }
        // A content Uri is copied into a local file so the callback always gets a file path.
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            notifyError(ErrorResult.error);
            return;
        }
        File file = createImageFile(context);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
        notifySuccess(file.getAbsolutePath());
    }

    private static File createImageFile(Context context) throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getCacheDir(), "pictures");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return File.createTempFile("IMG_" + stamp + "_", ".jpg", dir);
    }

    private void notifySuccess(String path) {
        if (mCallback != null) {
            mCallback.onSuccess(path);
        }
    }

    private void notifyError(ErrorResult errorResult) {
        if (mCallback != null) {
            mCallback.onError(errorResult);
        }
    }
}
