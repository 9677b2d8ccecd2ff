package profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The profile photo being taken or picked: its file, uri and bitmap, the kind of photo sent to the
 * server (photo type) and, for camera shots, the kind chosen before the camera opened (final photo
 * type, null until then).
 */
public class ProfilePhoto {

    private File photoFile;
    private Uri photoUri;
    private Bitmap profilePhotoBitmap;
    private String currentPhotoPath;
    private ProfileViewFragment.PHOTO_TYPE photoType;
    private ProfileViewFragment.PHOTO_TYPE myFinalPhotoType;

    public ProfilePhoto(Context context) {
    }

    /**
     * Creates an empty, uniquely named JPEG file in the app's pictures folder and remembers its
     * path as the current photo path, where the camera is asked to write.
     */
    public File createImageFile(Context context) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }

    /**
     * Decodes the image file at the given path; null when it cannot be decoded.
     */
    public Bitmap getProfilePhotoFromGallery(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Turns the bitmap upright as the EXIF orientation of the image file at the uri's path says.
     * An image with no or normal orientation is returned as it is.
     */
    public static Bitmap rotateImageIfRequired(Bitmap img, Uri selectedImage) throws IOException {
        ExifInterface ei = new ExifInterface(selectedImage.getPath());
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270);
            default:
                return img;
        }
    }

    private static Bitmap rotateImage(Bitmap img, int degree) {
        if (img == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
    }

    public File getPhotoFile() {
        return photoFile;
    }

    public void setPhotoFile(File photoFile) {
        this.photoFile = photoFile;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    public Bitmap getProfilePhotoBitmap() {
        return profilePhotoBitmap;
    }

    public void setProfilePhotoBitmap(Bitmap profilePhotoBitmap) {
        this.profilePhotoBitmap = profilePhotoBitmap;
    }

    public ProfileViewFragment.PHOTO_TYPE getPhotoType() {
        return photoType;
    }

    public void setPhotoType(ProfileViewFragment.PHOTO_TYPE photoType) {
        this.photoType = photoType;
    }

    public ProfileViewFragment.PHOTO_TYPE getMyFinalPhotoType() {
        return myFinalPhotoType;
    }

    public void setMyFinalPhotoType(ProfileViewFragment.PHOTO_TYPE myFinalPhotoType) {
        this.myFinalPhotoType = myFinalPhotoType;
    }
}
