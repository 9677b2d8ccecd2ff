/*
 * Tests the profile photo upload paths under Robolectric by playing the part of the other apps.
 * The test writes the JPEG a gallery or camera would return and feeds results back through
 * receiveResult on main. Uploads are counted from the server's recorded calls to the save-photos
 * endpoint, and each photoType is read from their JSON bodies. After the profile is reopened, the
 * photo view's bitmap size shows which image the server kept, so each test writes a file of a
 * different size.
 */
package com.quaviren.pushmodels;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Profile photos: from the gallery or the camera (files made here), the camera shot cropped
 * through uCrop, uploaded with its photo type; the stand-in keeps it and the profile shows it.
 */
public class ProfilePhotoTest extends ProfileTestBase {

    @Test
    public void galleryPhotoIsUploadedAndShownOnReload() throws Exception {
        openProfile();
        final ImageView photo = photoView();
        // The profile first shows a 96x96 image, so a later size change proves the new photo was
        // loaded.
        waitFor(() -> size(photo).equals("96x96"));
        // Both permissions are granted before the tap, so the photo dialog can go straight to the
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        photo.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_upload_photo_textview).performClick();
        // The gallery pick is wrapped in a chooser, and the actual pick intent is its
        // EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The picked image is a 50x50 JPEG written to the cache dir, a size the reload check can
        // tell from 96x96.
        File picked = writeJpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg"), 50, 50);
        // The result is returned for the chooser intent, the one the activity started for a
        // result.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitForUploads(1);
        assertEquals("[upload_photo]", uploadedTypes());

        reopenProfile();
        final ImageView shown = photoView();
        waitFor(() -> size(shown).equals("50x50"));
    }

    @Test
    public void cameraHeadShotIsCroppedUploadedWithItsTypeAndShownOnReload() throws Exception {
        openProfile();
        grantCameraAndFiles();

        photoView().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_head_shot_textview).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera would write to the EXTRA_OUTPUT Uri; the test writes a 60x40 JPEG under the
        // same name in the app's pictures dir.
        File shot = new File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        writeJpeg(shot, 60, 40);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // After the camera result, the app starts uCrop on the shot with a 3:2 aspect ratio.
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(Uri.fromFile(shot), crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        assertEquals(3f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0);
        assertEquals(2f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);
        // The uncropped shot goes up at once; the crop screen writes its result over it.
        waitForUploads(1);
        // UCrop.getOutput reads the output Uri from the crop intent; the 30x20 JPEG written there
        // is the crop result.
        Uri cropped = UCrop.getOutput(crop.intent);
        writeJpeg(new File(cropped.getPath()), 30, 20);
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        waitForUploads(2);
        // Both uploads carry head_shot, the type of the dialog entry that was tapped.
        assertEquals("[head_shot, head_shot]", uploadedTypes());
        assertEquals("Your profile picture will be verified by an administrator and updated upon approval !", message());

        reopenProfile();
        final ImageView shown = photoView();
        // 30x20 on reload shows the cropped image replaced the 60x40 shot.
        waitFor(() -> size(shown).equals("30x20"));
    }

    /** Waits for that many uploads to be answered (each answer shows the approval message). */
    private void waitForUploads(final int count) throws Exception {
        // Requiring both the call count and a shown dialog means the wait ends only after the
        // server has answered.
        waitFor(() -> uploads().size() == count && dialog() != null);
    }

    private List<String> uploads() {
        return calls("/api/userEvent/saveModelAccountUploadedPhotos");
    }

    private String uploadedTypes() throws Exception {
        List<String> types = new ArrayList<>();
        for (String call : uploads()) {
            // Each recorded call is a JSON request body whose photoType is collected.
            types.add(new JSONObject(call).getString("photoType"));
        }
        return types.toString();
    }

    private static String size(ImageView v) {
        Drawable d = v.getDrawable();
        // Anything other than a BitmapDrawable, including no drawable, gives an empty size, so the
        // waits keep polling.
        if (!(d instanceof BitmapDrawable)) {
            return "";
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getWidth() + "x" + b.getHeight();
    }

    private ImageView photoView() {
        return (ImageView) cell("model_profile_photo").findViewById(R.id.profile_photo_imageView);
    }
}
