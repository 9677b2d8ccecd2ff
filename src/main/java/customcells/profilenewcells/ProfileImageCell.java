/*
 * Shows the user's profile photo as a round image and lets the user replace it from the gallery or
 * with a camera shot in one of three framings. The constructor starts an asynchronous download of
 * the current photo, and tapping the image opens a dialog whose options launch a picker or the
 * camera. Results arrive in onActivityResult, which loads the image into the cell's ProfilePhoto,
 * starts a crop for camera shots and sends the photo through ImageController. onPhotoUploaded then
 * shows an approval notice. The chosen framing and the last created cell are kept in static
 * fields.
 */
package customcells.profilenewcells;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviren.pushmodels.Activities.MainActivityWithToggle;
import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.controllers.ImageController;
import com.quaviren.pushmodels.controllers.ImageDownloadController;
import com.theartofdev.edmodo.cropper.CropImage;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import models.PMModelProfile;
import models.PMProfileItem;

import profile.IProfileView;
import profile.ProfilePhoto;
import profile.ProfileViewFragment;
import profile.RoundImage;

public class ProfileImageCell extends LinearLayout
        implements
        IProfileView,
        ImageController.IPhotoUpload {

    private static final String TAG = ProfileImageCell.class.getSimpleName();

    Context context;
    PMProfileItem profileItem;
    PMModelProfile profileModel;
    ImageView profileImage;
    /**
     * Holds the working image (bitmap, file, URI and photo type). The dialog actions and
     * onActivityResult fill it in step by step before it is passed to ImageController.
     */
    ProfilePhoto mProfilePhoto;

    Fragment profileFragment;

    private static final String PREFS_NAME = "myProfileSettings";
    private static final String PROFILE_PHOTO_KEY = "profilePhotoPath";
    /**
     * Same value as Context.MODE_PRIVATE, so the preferences file is private to the app.
     */
    private static final int MODE_PRIVATE = 0;

    private RoundImage imageFrame;
    /**
     * Points to the most recently constructed cell; each new cell replaces it.
     */
    public static ProfileImageCell profileImageCell;

    /**
     * Static, so the framing picked in the dialog is still known when the camera result arrives.
     * It defaults to Square and is shared by all cells.
     */
    private static PhotoType photoType = PhotoType.Square;
    private enum PhotoType{
        Square,
        Profile,
        HeadShot
    }

    public ProfileImageCell(Context context, PMProfileItem item){
        super(context);

        this.context = context;
        profileItem = item;
        profileModel = PMModelProfile.getInstance();
        // Seeds the shared profile singleton with the item's stored value, then passes that same
        // profile to the image download below.
        profileModel.setProfileHeadshot(profileItem.getValue());

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.a_profile_image_layout, this);

        profileImage = view.findViewById(R.id.profile_photo_imageView);

        // A bundled placeholder stays visible until the download completes with a bitmap.
        Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.profile_image);
        profileImage.setImageBitmap(b);

        mProfilePhoto = new ProfilePhoto(context);

        ImageDownloadController imageDownloadController = new ImageDownloadController(profileModel, false, new ImageDownloadController.ImageDownloadCompletionHandler() {
            @Override
            public void onImageStatusReceived(Bitmap status) {

                // The result is stored even when null; only a non-null bitmap replaces the
                // placeholder, after being clipped to a circle.
                mProfilePhoto.setProfilePhotoBitmap(status);

                if (status != null) {
                    profileImage.setImageBitmap(getRoundedShape(status));
                }
            }
        });
        imageDownloadController.execute();

        profileImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoButtons();
            }
        });

        profileImageCell = this;
        profileFragment = ProfileViewFragment.newInstance();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){

        // 1888 is the request code that openCameraIntent uses, so this branch handles a finished
        // camera capture, read from the path ProfilePhoto reports as current.
        if (requestCode == 1888 && resultCode == Activity.RESULT_OK){
            File photo = new File(mProfilePhoto.getCurrentPhotoPath());

            if (photo.exists()) {
                mProfilePhoto.setProfilePhotoBitmap(mProfilePhoto.getProfilePhotoFromGallery(photo.getPath()));

                mProfilePhoto.setPhotoFile(photo);

                int ratioX = 1;
                int ratioY = 1;

                // Crop ratio by framing: Square 1:1, Profile 5:4, HeadShot 3:2. For a Profile
                // shot, the crop box is 5 units wide for every 4 tall.
                if (photoType != PhotoType.Square){
                    if (photoType == PhotoType.Profile){
                        ratioX = 5;
                        ratioY = 4;
                    }else if (photoType == PhotoType.HeadShot){
                        ratioX = 3;
                        ratioY = 2;
                    }
                } else {
                    ratioX = 1;
                    ratioY = 1;
                }

                Uri uri = Uri.fromFile(photo);

                // Source and destination are the same URI, so the crop writes over the captured
                // file. start only launches the crop activity, so the code below runs at once with
                // the uncropped image, and the cropped one arrives later in the UCrop.REQUEST_CROP
                // branch.
                UCrop.of(uri, uri)
                        .withAspectRatio(ratioX, ratioY)
                        .start((Activity)context);


                try {
                    // Replaces the bitmap with the result of rotateImageIfRequired on a fresh load
                    // of the file; if that throws, the bitmap loaded above stays.
                    Bitmap correctedImage = ProfilePhoto.rotateImageIfRequired(mProfilePhoto.getProfilePhotoFromGallery(photo.getPath()), uri);
                    mProfilePhoto.setProfilePhotoBitmap(correctedImage);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The capture path is saved under PROFILE_PHOTO_KEY, where retrieveProfileSettings
                // can read it back.
                saveProfileSettings(PROFILE_PHOTO_KEY, photo.getPath());

                imageFrame = new RoundImage(mProfilePhoto.getProfilePhotoBitmap());

                mProfilePhoto.setPhotoUri(uri);

                // The cell is registered as the upload listener before the send starts, so
                // onPhotoUploaded here is the listener in place for it.
                ImageController.setPhotoUploadListener(ProfileImageCell.this);

                ImageController.sendProfilePhoto(context, mProfilePhoto);

            }

        } else if (requestCode == 1889 && resultCode == Activity.RESULT_OK){

            // 1889 is the gallery chooser's request code from showPhotoButtons; the picked content
            // URI is decoded directly and uploaded without cropping.
            try {

                if (data != null) {

                    Uri selectedImage = data.getData();

                    if (selectedImage != null) {

                        InputStream stream = context.getContentResolver().openInputStream(selectedImage);
                        Bitmap selectedBitmap = BitmapFactory.decodeStream(stream);
                        // openInputStream can return null, hence the check before the stream is
                        // closed after decoding.
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        mProfilePhoto.setProfilePhotoBitmap(selectedBitmap);
                        imageFrame = new RoundImage(mProfilePhoto.getProfilePhotoBitmap());

                        File selectedFile = new File(selectedImage.getPath());

                        mProfilePhoto.setPhotoFile(selectedFile);
                        mProfilePhoto.setPhotoUri(selectedImage);

                        ImageController.setPhotoUploadListener(ProfileImageCell.this);
                        ImageController.sendProfilePhoto(context, mProfilePhoto);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // A picked URI that cannot be opened shows a generic error, and nothing is
                // uploaded.
                Toast.makeText(context, "Something went wrong", Toast.LENGTH_LONG).show();
            }

        } else if ((requestCode == 1891 || requestCode == UCrop.REQUEST_CROP) && resultCode == Activity.RESULT_OK) {

            boolean success = true;

            // Handles crop results; UCrop.getOutput reads the cropped image's URI from the
            // returned intent and stores it on the ProfilePhoto.
            Uri resultUri = UCrop.getOutput(data);
            mProfilePhoto.setPhotoUri(resultUri);

            if (resultCode == Activity.RESULT_OK){

                Bitmap bitmap = null;

                // openCameraIntent sets a final photo type, so crops of camera shots take this
                // branch and reload the cropped file from its path.
                if (mProfilePhoto.getMyFinalPhotoType() != null) {
                    bitmap = (Bitmap) data.getExtras().get("data");

                    mProfilePhoto.setProfilePhotoBitmap(mProfilePhoto.getProfilePhotoFromGallery(resultUri.getPath()));
                    mProfilePhoto.setPhotoFile(new File(resultUri.getPath()));

                    Bitmap finallBitmap = mProfilePhoto.getProfilePhotoBitmap();
                    imageFrame = new RoundImage(finallBitmap);

                    mProfilePhoto.setProfilePhotoBitmap(finallBitmap);

                } else {
                    // Otherwise the cropped image is loaded through the content resolver. An
                    // IOException or NullPointerException clears success, and the latter also
                    // shows an error dialog.
                    if (data != null) {

                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), resultUri);
                        } catch (IOException e) {
                            e.printStackTrace();
                            success = false;
                        } catch (NullPointerException e) {
                            e.printStackTrace();

                            success = false;

                            AlertDialog.Builder alert = new AlertDialog.Builder(context)
                                    .setTitle("Error")
                                    .setMessage("Failed to load picture.")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            alert.create()
                                    .show();
                        }

                        // These steps run whether or not the load succeeded; only the success flag
                        // decides below whether anything is uploaded.
                        mProfilePhoto.setProfilePhotoBitmap(bitmap);
                        mProfilePhoto.setPhotoFile(new File(resultUri.getPath()));

                        imageFrame = new RoundImage(bitmap);

                        mProfilePhoto.setProfilePhotoBitmap(bitmap);

                        Log.v(TAG, "onActivityResult: CROP_REQUEST: resultUri=" + resultUri + "\nbitmap=" + bitmap);
                    }
                }

                if (success) {
                    ImageController.setPhotoUploadListener(this);
                    ImageController.sendProfilePhoto(context, mProfilePhoto);
                }
            }
        }
    }

    /**
     * Clips the bitmap to a circle on a transparent ARGB_8888 canvas of the same size. The circle
     * is centered at ((w-1)/2, (h-1)/2) with radius min(w,h)/2, so a 200x100 bitmap gives center
     * (99.5, 49.5) and radius 50, leaving the left and right ends transparent. The source is drawn
     * at its own size, so nothing is scaled.
     */
    public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
        int targetWidth = scaleBitmapImage.getWidth();
        int targetHeight = scaleBitmapImage.getHeight();
        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth,
                targetHeight,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        Path path = new Path();
        path.addCircle(((float) targetWidth - 1) / 2,
                ((float) targetHeight - 1) / 2,
                (Math.min(((float) targetWidth),
                        ((float) targetHeight)) / 2),
                Path.Direction.CCW);
        canvas.clipPath(path);
        Bitmap sourceBitmap = scaleBitmapImage;
        canvas.drawBitmap(sourceBitmap,
                new Rect(0, 0, sourceBitmap.getWidth(),
                        sourceBitmap.getHeight()),
                new Rect(0, 0, targetWidth,
                        targetHeight), null);
        return targetBitmap;
    }

    /**
     * commit writes synchronously, so the value is stored before the upload that follows it.
     */
    private void saveProfileSettings(String key, String value){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns an empty string when the key was never saved.
     */
    private String retrieveProfileSettings(String key){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return settings.getString(key, "");
    }

    /**
     * Shows a dialog with an upload option, three camera framings and cancel. Each option
     * dismisses the dialog once its action has started, except upload when permission is missing.
     */
    public void showPhotoButtons(){

        View buttonView = LayoutInflater.from(context).inflate(R.layout.a_profile_photo_buttons, null);

        final Dialog buttonDialog = new AlertDialog.Builder(context)
                .setView(buttonView)
                .create();

        TextView uploadPhoto = buttonView.findViewById(R.id.dialog_upload_photo_textview);
        TextView squareShot = buttonView.findViewById(R.id.dialog_square_shot_textview);
        TextView profileShot = buttonView.findViewById(R.id.dialog_profile_shot_textview);
        TextView headShot = buttonView.findViewById(R.id.dialog_head_shot_textview);
        Button cancelButton = buttonView.findViewById(R.id.dialog_cancel_button);

        uploadPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gallery upload needs both storage-read and camera permission; if either is
                // missing, both are requested under code 2001 and the rationale dialog may appear.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){


                    mProfilePhoto.setPhotoType(ProfileViewFragment.PHOTO_TYPE.upload_photo);

                    try {
                        // A new image file is created and stored first; if that throws, the stack
                        // trace is printed and the chooser still opens.
                        mProfilePhoto.setPhotoFile(mProfilePhoto.createImageFile(context));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Uri.fromFile(mProfilePhoto.getPhotoFile());

                    Intent pickPhoto = new Intent();
                    pickPhoto.setType("image/*");
                    pickPhoto.setAction(Intent.ACTION_GET_CONTENT);

                    ((Activity)context).startActivityForResult(Intent.createChooser(pickPhoto,
                            "Select Picture"), 1889);

                    buttonDialog.dismiss();

                } else {
                    // The context must be a MainActivityWithToggle here, or the cast throws
                    // ClassCastException.
                    ActivityCompat.requestPermissions((MainActivityWithToggle)context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 2001);
                    requestPermissionDialog();
                }

            }
        });

        // Each framing sets the ProfilePhoto type, launches the camera and records the static
        // photoType that onActivityResult later maps to a crop ratio.
        profileShot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mProfilePhoto.setPhotoType(ProfileViewFragment.PHOTO_TYPE.profile_shot);
                openCameraIntent(ProfileViewFragment.PHOTO_TYPE.profile_shot);
                photoType = PhotoType.Profile;

                buttonDialog.dismiss();

            }
        });

        squareShot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mProfilePhoto.setPhotoType(ProfileViewFragment.PHOTO_TYPE.square_shot);
                openCameraIntent(ProfileViewFragment.PHOTO_TYPE.square_shot);
                photoType = PhotoType.Square;

                buttonDialog.dismiss();
            }
        });

        headShot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mProfilePhoto.setPhotoType(ProfileViewFragment.PHOTO_TYPE.head_shot);
                openCameraIntent(ProfileViewFragment.PHOTO_TYPE.head_shot);
                photoType = PhotoType.HeadShot;

                buttonDialog.dismiss();

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonDialog.dismiss();
            }
        });

        buttonDialog.show();

    }

    /**
     * Shows the dialog only when Android reports that a rationale is due for camera, write or read
     * storage. That check returns false before the first request and after the user has chosen not
     * to be asked again, so in those cases nothing appears. OK opens this app's system settings
     * page.
     */
    private void requestPermissionDialog(){
        if (ActivityCompat.shouldShowRequestPermissionRationale((MainActivityWithToggle)context, Manifest.permission.CAMERA)
                || ActivityCompat.shouldShowRequestPermissionRationale((MainActivityWithToggle)context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale((MainActivityWithToggle)context, Manifest.permission.READ_EXTERNAL_STORAGE)){

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Permissions not granted by user. Please enable them before using this feature.");
            builder.setTitle("Camera and storage services");
            builder.setCancelable(false);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    ((MainActivityWithToggle)context).startActivity(intent);
                }
            });
            builder.show();
        }
    }

    /**
     * Requires write, read and camera permissions, and otherwise requests all three under code
     * 2000. The capture goes to a file exposed through the FileProvider authority. The photo file
     * and final type are recorded before launch so the 1888 and crop branches can find them.
     */
    private void openCameraIntent(ProfileViewFragment.PHOTO_TYPE type) {

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            try {
                File photoFile = mProfilePhoto.createImageFile(context);

                // If no file was created, the camera is still launched, but without EXTRA_OUTPUT
                // and with no final photo type recorded.
                if (photoFile != null){
                    Uri photoUri = FileProvider.getUriForFile(context, "com.pushmodels.android.fileprovider", photoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    mProfilePhoto.setPhotoFile(photoFile);
                    mProfilePhoto.setMyFinalPhotoType(type);
                }

                ((MainActivityWithToggle)context).startActivityForResult(intent, 1888);

            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            ActivityCompat.requestPermissions((MainActivityWithToggle)context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 2000);

            requestPermissionDialog();
        }
    }

    /**
     * Starts CropImage's crop activity with profileFragment as the result target; only photoUri is
     * used.
     */
    private void cropCapturedImage(Uri photoUri, ProfileViewFragment.PHOTO_TYPE myFinalPhotoType) {
        CropImage.activity(photoUri).start(getContext(),profileFragment);
    }

    /**
     * The IProfileView display methods have no effect in this cell, apart from showToast.
     */
    @Override
    public void showProgressDialog() {

    }

    @Override
    public void showError(String message) {

    }

    @Override
    public void showContentContainer() {

    }

    @Override
    public void showProfile(PMModelProfile profile) {

    }

    @Override
    public void showToast(String message) {

        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

    }

    /**
     * The same approval notice appears whatever value success holds.
     */
    @Override
    public void onPhotoUploaded(Boolean success) {

        AlertDialog alert = new AlertDialog.Builder(context)
                .create();

        alert.setMessage("Your profile picture will be verified by an administrator and updated upon approval !");
        alert.setButton(AlertDialog.BUTTON_NEUTRAL
                , "OK"
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alert.show();

    }
}
