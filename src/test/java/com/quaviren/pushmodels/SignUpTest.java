/*
 * Drives sign-up from the login screen through its three steps (personal information, stats and
 * interests, then privacy policy and work cities) by filling views, answering the camera, gallery
 * and crop intents under Robolectric, and checking the dialogs shown and the body of the last
 * /api/users/signUpModel call. The steps must run in order: each step is left by its right button,
 * and the next helper then finds that step's views on the same activity. The photo helpers answer
 * started intents one by one, so each answer has to take the intent that the previous tap started.
 * The nested Gallery provider lets a test feed gallery picks with or without a file path.
 */
package com.quaviren.pushmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quaviren.pushmodels.Activities.LoginActivity;
import com.quaviren.pushmodels.Activities.SignUpActivity;
import com.quaviren.pushmodels.controllers.SignupController;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign up in three steps from the login screen (SignUpActivity and its fragments). */
public class SignUpTest extends ServerTestBase {

    /**
     * Runs before every test, so each photo tap happens with camera and file access already
     * granted.
     */
    @Before
    public void grantPermissions() {
        grantCameraAndFiles();
    }

    @Test
    public void signUpInThreeStepsAwaitsApprovalAndTheSameUsernameIsThenTaken() throws Exception {
        SignUpActivity signUp = openSignUp();
        fillPersonalInformation(signUp, "dana");
        // Backing out of a new pick keeps the photos taken.
        cancelPhoto(signUp, R.id.signup_head_shot_image_view);
        cancelPhoto(signUp, R.id.signup_mid_shot_image_view);
        // Step one is left only if both photos are still set, so the two cancelled picks above
        // must not have cleared them; a missing head shot stops here with a toast (see the third
        // test).
        signUp.findViewById(R.id.signup_personal_information_right_button).performClick();
        idle();
        fillStatsAndInterests(signUp);
        signUp.findViewById(R.id.signup_stats_interests_right_button).performClick();
        idle();
        fillPrivacyPolicy(signUp);
        // The summary counts the work cities ticked in fillPrivacyPolicy: one, Chicago.
        assertEquals("1 cities selected", selection(signUp, R.id.signup_select_city_container).getText().toString());

        AlertDialog done = submit(signUp);
        assertEquals("Signup successful", title(done));
        assertEquals(signUp.getString(R.string.pending_approval_description), message(done));
        // The neutral button of the success dialog closes the sign-up screen, which the next
        // assertion checks.
        press(done, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(signUp.isFinishing());
        List<String> calls = calls("/api/users/signUpModel");
        // The last recorded call is the one this submit made; earlier tests in the same run may
        // have added calls before it.
        String sent = calls.get(calls.size() - 1);
        // Choices go out as codes, not as the labels picked: "United States" is sent as USA,
        // "Illinois" as IL and "Female" as female. The numeric values are compared exactly as they
        // stand. Each image part shows as its file name and size, and 30x20 is the size photo()
        // wrote for both camera shots.
        for (String part : new String[]{"\"user_name\":\"dana\"", "\"model_country\":\"USA\"", "\"model_state\":\"IL\"",
                "\"model_city\":\"1203\"", "\"model_gender\":\"female\"", "\"model_intrest_ar\":\"2\"", "\"model_looks_as_ar\":\"2\"",
                "\"model_ethnicity_ar\":\"5\"",
                "\"user_comes_from\":\"Recruiting Agent\"", "\"model_recruiter_agent_user_id\":\"42\"",
                "\"model_receive_sms\":\"No\"", "\"city\":\"1207\"",
                // the photos as taken (30x20): the head shot kept uncropped, the mid shot cropped
                "\"model_headshot_img image.jpg 30x20\"", "\"model_midshot_img image.jpg 30x20\""}) {
            // The whole body is put in the message, so a failure shows what was actually sent.
            assertTrue(part + " in " + sent, sent.contains(part));
        }

        // Nothing clears the form: signing up again sends the same username, which is now taken.
        signUp = openSignUp();
        // The reopened screen still holds the username from the first sign-up, so the form's state
        // outlives the finished activity.
        assertEquals("dana", edit(signUp, R.id.signup_username_container).getText().toString());
        // Neither step is refilled: the right buttons pass only because every field and both
        // photos are still held.
        signUp.findViewById(R.id.signup_personal_information_right_button).performClick();
        idle();
        signUp.findViewById(R.id.signup_stats_interests_right_button).performClick();
        idle();
        // This time the server rejects the sign-up, and its message is shown as given.
        AlertDialog failed = submit(signUp);
        assertEquals("Signup failed", title(failed));
        assertEquals("This username is already taken.", message(failed));
    }

    @Test
    public void galleryHeadShotIsCroppedIntoTheAppsOwnFileOrSentAsPicked() throws Exception {
        Robolectric.buildContentProvider(Gallery.class).create("gallery");
        SignUpActivity signUp = openSignUp();
        fillPersonalInformation(signUp, "erin");
        // A gallery that gives no file path does not stop the pick: the file made for the camera
        // is cropped.
        Intent crop = galleryPick(signUp, "content://gallery/none");
        // The path /none names no file, so the provider returns only a _display_name column. The
        // crop still starts, on the file the app made for the camera, which must exist.
        assertTrue(new File(((Uri) crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI)).getPath()).isFile());
        // Backing out of this crop is harmless, because the second pick below replaces the head
        // shot.
        shadowOf(signUp).receiveResult(crop, Activity.RESULT_CANCELED, null);

        // The space in the name is deliberate: the toast check after step one shows it does not
        // block the step.
        File picked = writeJpeg(new File(signUp.getCacheDir(), "my head shot.jpg"), 40, 20);
        // The URI path is the file's own path, so Gallery.query finds the file and returns that
        // path in the DATA column.
        crop = galleryPick(signUp, "content://gallery" + picked.getPath());
        // With a real path, the picked file itself becomes the crop input.
        assertEquals(Uri.fromFile(picked), crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        // The crop writes to a different file, so the user's picked file is not the output.
        assertFalse(picked.getPath().equals(((Uri) crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI)).getPath()));
        // Cancelling the crop keeps the picked image uncropped, as the 40x20 in the sent body
        // confirms.
        shadowOf(signUp).receiveResult(crop, Activity.RESULT_CANCELED, null);
        idle();
        signUp.findViewById(R.id.signup_personal_information_right_button).performClick();
        idle();
        assertFalse(ShadowToast.showedToast("File name contain spaces"));
        fillStatsAndInterests(signUp);
        signUp.findViewById(R.id.signup_stats_interests_right_button).performClick();
        idle();
        fillPrivacyPolicy(signUp);
        assertEquals("Signup successful", title(submit(signUp)));
        List<String> calls = calls("/api/users/signUpModel");
        // 40x20 is the gallery file, not the 30x20 camera photo; its spaced file name went out as
        // image.jpg.
        assertTrue(calls.get(calls.size() - 1).contains("\"model_headshot_img image.jpg 40x20\""));
    }

    @Test
    public void eachStepKeepsTheUserUntilItsFieldsAreFilled() throws Exception {
        SignUpActivity signUp = openSignUp();
        // Each value breaks one rule: a space in the username, passwords that differ, an email
        // with no @. The country and the photos are left unset.
        edit(signUp, R.id.signup_username_container).setText("two words");
        edit(signUp, R.id.signup_password_container).setText("secret");
        edit(signUp, R.id.signup_confirm_password_container).setText("other");
        edit(signUp, R.id.signup_email_container).setText("dana-at-example");
        signUp.findViewById(R.id.signup_personal_information_right_button).performClick();
        idle();
        assertEquals("Please fill in your user name without spaces", edit(signUp, R.id.signup_username_container).getError().toString());
        assertEquals("Passwords do not match", edit(signUp, R.id.signup_confirm_password_container).getError().toString());
        assertEquals("Please provide a valid email address", edit(signUp, R.id.signup_email_container).getError().toString());
        assertEquals("Please fill in your country", selection(signUp, R.id.signup_country_container).getError().toString());
        // No head shot was taken, so a toast reports it, since there is no field to carry an
        // error.
        assertEquals("Please upload a head shot image", ShadowToast.getTextOfLatestToast());
        // The right button is still found, so the screen stayed on step one.
        assertNotNull(signUp.findViewById(R.id.signup_personal_information_right_button));

        fillPersonalInformation(signUp, "dana");
        signUp.findViewById(R.id.signup_personal_information_right_button).performClick();
        idle();
        // The stats step is left empty, so its checks fire: the gender field gets an error and the
        // missing interests a toast.
        signUp.findViewById(R.id.signup_stats_interests_right_button).performClick();
        idle();
        assertEquals("Please select your gender", selection(signUp, R.id.signup_gender_container).getError().toString());
        assertEquals("Please select your interests", ShadowToast.getTextOfLatestToast());
        assertNotNull(signUp.findViewById(R.id.signup_stats_interests_right_button));
        // Neither failed step sent anything to the server.
        assertTrue(calls("/api/users/signUpModel").isEmpty());
    }

    // ---------------------------------------------------------------------------- steps

    private SignUpActivity openSignUp() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_sign_up_textview).performClick();
        final SignUpActivity signUp = started(login, SignUpActivity.class);
        // Waits until the required sign-up information has loaded; the lists that the fill helpers
        // pick from come from it.
        waitFor(() -> SignupController.getStaticInstance(signUp).getRequiredSignupInformationModel() != null);
        return signUp;
    }

    private void fillPersonalInformation(final SignUpActivity a, String username) throws Exception {
        edit(a, R.id.signup_username_container).setText(username);
        edit(a, R.id.signup_password_container).setText("dana-secret");
        edit(a, R.id.signup_confirm_password_container).setText("dana-secret");
        edit(a, R.id.signup_first_name_container).setText("Dana");
        edit(a, R.id.signup_last_name_container).setText("Ross");
        edit(a, R.id.signup_email_container).setText(username + "@example.com");
        edit(a, R.id.signup_personal_page_container).setText("danaross");
        edit(a, R.id.signup_address_container).setText("5 Lake St");
        edit(a, R.id.signup_current_city_container).setText("Springfield");
        edit(a, R.id.signup_zip_container).setText("62702");
        edit(a, R.id.signup_phone_container).setText("5550400");
        edit(a, R.id.signup_mobile_container).setText("5550401");
        pick(a, a.findViewById(R.id.signup_country_container), "United States");
        pick(a, a.findViewById(R.id.signup_state_container), "Illinois");
        // Cities load per state, so the nearest-city list can only be picked once the IL list
        // exists.
        waitFor(() -> SignupController.getStaticInstance(a).getRequiredSignupInformationModel().getCitiesList("IL") != null);
        pick(a, a.findViewById(R.id.signup_nearest_city_container), "Springfield");
        // Head shot: the user backs out of the crop and keeps the camera photo as it is.
        photo(a, R.id.signup_head_shot_image_view, false);
        // Mid shot: cropped.
        photo(a, R.id.signup_mid_shot_image_view, true);
    }

    private void fillStatsAndInterests(SignUpActivity a) throws Exception {
        selection(a, R.id.signup_birth_date_container).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 is May: the birth date is 14 May 1996.
        date.updateDate(1996, 4, 14);
        press(date, DialogInterface.BUTTON_POSITIVE);
        pick(a, selection(a, R.id.signup_gender_container), "Female");
        // For these lists the test names no value and leaves the choice to pick.
        pick(a, selection(a, R.id.signup_height_container), null);
        edit(a, R.id.signup_weight_container).setText("120");
        pick(a, selection(a, R.id.signup_eye_color_container), "Green");
        pick(a, selection(a, R.id.signup_hair_color_container), "Red");
        pick(a, selection(a, R.id.signup_primary_language_container), "English");
        pick(a, selection(a, R.id.signup_shoe_size_container), null);
        pick(a, selection(a, R.id.signup_business_aptitude_container), "High");
        pick(a, selection(a, R.id.signup_sales_aptitude_container), "Medium");
        pick(a, selection(a, R.id.signup_public_speaking_container), "Low");
        pick(a, selection(a, R.id.signup_smoke_container), "No");
        pick(a, selection(a, R.id.signup_women_bust_size_container), null);
        pick(a, selection(a, R.id.signup_women_hip_size_container), null);
        pick(a, selection(a, R.id.signup_women_dress_size_container), null);
        pick(a, selection(a, R.id.signup_women_bust_cup_container), "B");
        pick(a, selection(a, R.id.signup_women_waist_size_container), null);
        // Each list is ticked by the label of its row; tick fails if the label is missing.
        tick((ListView) a.findViewById(R.id.signup_interests_list_view), "Trade shows");
        tick((ListView) a.findViewById(R.id.signup_looks_list_view), "Sporty");
        tick((ListView) a.findViewById(R.id.signup_ethnicities_list_view), "Other");
    }

    private void fillPrivacyPolicy(SignUpActivity a) throws Exception {
        pick(a, selection(a, R.id.signup_minimum_hourly_rate_container), "$20");
        pick(a, selection(a, R.id.signup_minimum_flat_rate_container), "$150");
        pick(a, selection(a, R.id.signup_hear_about_us_container), "Recruiting Agent");
        // Choosing "Recruiting Agent" must make the recruiter row visible before a recruiter can
        // be picked from it.
        assertEquals(View.VISIBLE, a.findViewById(R.id.signup_recruiter_container).getVisibility());
        pick(a, selection(a, R.id.signup_recruiter_container), "Jane Recruiter");
        a.findViewById(R.id.signup_notification_sms_no_radio_button).performClick();

        selection(a, R.id.signup_select_city_container).performClick();
        // The work-city dialog is the latest one shown; idle lets its spinner and list fill before
        // they are read.
        final Dialog cities = ShadowDialog.getLatestDialog();
        idle();
        Spinner states = (Spinner) cities.findViewById(R.id.states_province_spinner);
        // Selects the state by its label rather than by position, since the order of the spinner
        // is not fixed here.
        for (int i = 0; i < states.getCount(); i++) {
            if (states.getItemAtPosition(i).equals("Illinois")) {
                states.setSelection(i);
            }
        }
        final ListView list = (ListView) cities.findViewById(R.id.work_cities_list);
        // Waits for the three cities this test expects for Illinois, so the tick cannot run on the
        // list of another state.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        tick(list, "Chicago");
        cities.findViewById(R.id.dismiss_dialog_button).performClick();
        idle();
    }

    private AlertDialog submit(SignUpActivity a) throws Exception {
        return dialogAfter(a.findViewById(R.id.signup_privacy_policy_right_button));
    }

    // ---------------------------------------------------------------------------- helpers

    /** Ticks the check row with this label (the adapters' own rows). */
    private static void tick(ListView list, String label) {
        // Builds each row afresh through getView with no recycled view and clicks it, which fires
        // the adapter's own listener; the rows must be TextViews.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list);
            if (row.getText().toString().equals(label)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError(label + " not listed");
    }

    /**
     * Taps a photo, answers the source chooser as a camera app does (writes the photo into the file
     * the app prepared, no data), then answers the crop: cropped, or backed out of.
     */
    private static void photo(SignUpActivity a, int imageViewId, boolean crop) throws Exception {
        a.findViewById(imageViewId).performClick();
        // Tapping a photo must start a chooser first; any other intent fails the assertEquals.
        Intent chooser = nextStarted(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The app made an empty file for the camera to write into.
        File prepared = null;
        // The file prepared for the camera is the empty one. Files written by earlier photos are
        // no longer empty, so they are skipped; if several are empty, the last one listed wins.
        for (File f : a.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()) {
            if (f.length() == 0) {
                prepared = f;
            }
        }
        writeJpeg(prepared, 30, 20);
        // RESULT_OK with no data is how a camera answers after writing to the file it was given;
        // the app then starts the crop.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, null);
        idle();
        Intent cropIntent = nextStarted(a);
        if (crop) {
            // A finished crop reports its output as the same prepared file, so the 30x20 image
            // stays as written.
            shadowOf(a).receiveResult(cropIntent, Activity.RESULT_OK,
                    new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(prepared)));
        } else {
            // Backing out of the crop leaves the camera photo as taken.
            shadowOf(a).receiveResult(cropIntent, Activity.RESULT_CANCELED, null);
        }
        idle();
    }

    /** Taps a photo and backs out of the source chooser. */
    private static void cancelPhoto(SignUpActivity a, int imageViewId) throws Exception {
        a.findViewById(imageViewId).performClick();
        // Cancelling the chooser starts no crop, so only one started intent is taken from the
        // queue.
        shadowOf(a).receiveResult(nextStarted(a), Activity.RESULT_CANCELED, null);
        idle();
    }

    /** Taps the head shot, answers the chooser with this gallery item and returns the crop started. */
    private static Intent galleryPick(SignUpActivity a, String item) throws Exception {
        a.findViewById(R.id.signup_head_shot_image_view).performClick();
        // A gallery answers with the picked item as the result's data URI.
        shadowOf(a).receiveResult(nextStarted(a), Activity.RESULT_OK, new Intent().setData(Uri.parse(item)));
        idle();
        // The intent started after the pick is the crop, returned so the caller can inspect and
        // answer it.
        return nextStarted(a);
    }

    /** A gallery whose items are file paths; an item with no file has no path column. */
    public static class Gallery extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            File file = new File(uri.getPath());
            // An existing file is described by the DATA column, which holds its path; a missing
            // one gets only a _display_name column holding its name, so no path can be read.
            MatrixCursor rows = new MatrixCursor(new String[]{file.exists() ? MediaStore.Images.Media.DATA : "_display_name"});
            rows.addRow(new Object[]{file.exists() ? file.getPath() : file.getName()});
            return rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Each form field is a container view whose inner view with id signup_edit_text is the
     * editable text.
     */
    private static EditText edit(Activity a, int containerId) {
        return (EditText) a.findViewById(containerId).findViewById(R.id.signup_edit_text);
    }

    /**
     * Choice rows hold their current value in the container's signup_cell_two_selection_text_view,
     * which is also what is clicked to pick and where errors are set.
     */
    private static TextView selection(Activity a, int containerId) {
        return (TextView) a.findViewById(containerId).findViewById(R.id.signup_cell_two_selection_text_view);
    }
}
