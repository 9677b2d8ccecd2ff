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
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.quaviren.pushmodels.Activities.LoginActivity;
import com.quaviren.pushmodels.Activities.MainActivityWithToggle;
import com.quaviren.pushmodels.views.event.EventsViewFragment;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import models.PMProfileItem;
import profile.ProfileViewFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * J21 profile photos: from the gallery or the camera (files made here), the camera shot cropped
 * through uCrop, uploaded with its photo type; the stand-in keeps it and the profile shows it.
 */
public class ProfilePhotoTest extends ServerTestBase {

    private MainActivityWithToggle main;

    @Test
    public void galleryPhotoIsUploadedAndShownOnReload() throws Exception {
        loginAsAnn();
        openProfile();
        final ImageView photo = photoView();
        waitFor(() -> size(photo).equals("96x96"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        photo.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_upload_photo_textview).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        writeJpeg(picked, 50, 50);
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitForUploads(1);
        assertEquals("[upload_photo]", uploadedTypes());

        reopenProfile();
        final ImageView shown = photoView();
        waitFor(() -> size(shown).equals("50x50"));
    }

    @Test
    public void cameraHeadShotIsCroppedUploadedWithItsTypeAndShownOnReload() throws Exception {
        loginAsAnn();
        openProfile();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        photoView().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_head_shot_textview).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = new File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        writeJpeg(shot, 60, 40);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(Uri.fromFile(shot), crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        assertEquals(3f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0);
        assertEquals(2f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);
        // The uncropped shot goes up at once; the crop screen writes its result over it.
        waitForUploads(1);
        Uri cropped = UCrop.getOutput(crop.intent);
        writeJpeg(new File(cropped.getPath()), 30, 20);
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        waitForUploads(2);
        assertEquals("[head_shot, head_shot]", uploadedTypes());
        assertEquals("Your profile picture will be verified by an administrator and updated upon approval !",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        reopenProfile();
        final ImageView shown = photoView();
        waitFor(() -> size(shown).equals("30x20"));
    }

    /** Waits for that many uploads to be answered (each answer shows the approval message). */
    private void waitForUploads(final int count) throws Exception {
        waitFor(() -> uploads().size() == count && ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private List<String> uploads() {
        List<String> list = new ArrayList<>();
        for (String call : server.calls()) {
            if (call.startsWith("/api/userEvent/saveModelAccountUploadedPhotos ")) {
                list.add(call);
            }
        }
        return list;
    }

    private String uploadedTypes() throws Exception {
        List<String> types = new ArrayList<>();
        for (String call : uploads()) {
            types.add(new JSONObject(call.substring(call.indexOf(' ') + 1)).getString("photoType"));
        }
        return types.toString();
    }

    private static String size(ImageView v) {
        Drawable d = v.getDrawable();
        if (!(d instanceof BitmapDrawable)) {
            return "";
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getWidth() + "x" + b.getHeight();
    }

    private static void writeJpeg(File file, int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    private ImageView photoView() {
        return (ImageView) cell("model_profile_photo").findViewById(R.id.profile_photo_imageView);
    }

    private void loginAsAnn() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username_edittext)).setText("ann");
        ((EditText) login.findViewById(R.id.login_password_edittext)).setText("ann-secret");
        login.findViewById(R.id.login_button).performClick();
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        main = Robolectric.buildActivity(MainActivityWithToggle.class, started[0]).setup().get();
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private ListView list() {
        return (ListView) shown().getView().findViewById(R.id.profile_list_view);
    }

    private void reopenProfile() throws Exception {
        main.findViewById(R.id.customFooter_eventsButton).performClick();
        waitFor(() -> shown() instanceof EventsViewFragment);
        openProfile();
    }

    private void openProfile() throws Exception {
        main.findViewById(R.id.customFooter_profileButton).performClick();
        waitFor(() -> shown() instanceof ProfileViewFragment && list().getAdapter() != null
                && !item("model_city").isLoading());
    }

    private PMProfileItem item(String key) {
        for (PMProfileItem i : ProfileViewFragment.mModelProfile.getItems())
            if (i.getKey().equals(key)) return i;
        throw new AssertionError(key);
    }

    private View cell(String key) {
        return list().getAdapter().getView(ProfileViewFragment.mModelProfile.getItems().indexOf(item(key)), null, list());
    }
}
