/*
 * Tests the photo and receipt grids of an event's details screen. Images are added from the
 * gallery or the camera and uploaded, then opened in a PictureDialog and deleted, and each step is
 * checked against the server's image ids. An image uploaded from the app is given the id
 * "internal_" plus the server id. After a fresh app start the same image is loaded from the server
 * under the bare id. An image that was not sent keeps a null id and shows its red X; redX reads
 * that mark for one grid position.
 */
package com.quaviren.pushmodels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.quaviren.pushmodels.Activities.MainActivityWithToggle;
import com.quaviren.pushmodels.views.event.EventsDetailsFragment;

import customviews.PictureDialog;
import models.newmodels.events.EventImage;
import networkUtils.ServerRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Photos and receipts of an event on its details screen. */
public class EventPhotosTest extends EventsTestBase {

    /**
     * The event used by most tests; the refusal test uses a different event that can be declined.
     */
    private static final String EVENT = "Spring Product Launch";

    @Test
    public void galleryPhotoIsUploadedShownAndDeleted() throws Exception {
        EventsDetailsFragment details = openEvent(EVENT);
        // The stand-in's custom labels, asked for once logged in, title the grids.
        assertEquals("Event photos", text(details.getView(), R.id.events_details_photos_text));
        assertEquals("Expense receipts", text(details.getView(), R.id.event_details_receipt_text));
        GridView photos = grid(details, R.id.photo_grid);

        addFromGallery(photos);
        // The id prefix is stripped to get the server's id, for example "internal_42" gives "42".
        EventImage photo = waitUploaded(adapter(photos), 0);
        String serverId = photo.getId().substring("internal_".length());
        assertTrue(photo.getId().startsWith("internal_"));
        // An uploaded image hides its red X, and it lands only in the grid it was added to, so the
        // receipt grid stays empty.
        assertEquals(View.GONE, redX(photos, 0));
        assertEquals(0, adapter(grid(details, R.id.receipt_grid)).getImages().size());
        assertTrue(serverImageIds(EVENT).contains(serverId));

        // Building the row view for position 0 and clicking it opens a PictureDialog for that
        // image.
        photos.getAdapter().getView(0, null, photos).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PictureDialog);
        dialog.findViewById(R.id.picture_delete_text).performClick();
        waitFor(() -> adapter(photos).getImages().isEmpty());
        // The delete result is reported to the user as a message.
        assertEquals("Photo successfully deleted", message());
        assertFalse(serverImageIds(EVENT).contains(serverId));
    }

    @Test
    public void cameraReceiptComesBackFromServerAndIsDeletedById() throws Exception {
        GridView receipts = grid(openEvent(EVENT), R.id.receipt_grid);
        addFromCamera(receipts);
        String serverId = waitUploaded(adapter(receipts), 0).getId().substring("internal_".length());

        // The app again, started afresh: the receipt now comes from the stand-in.
        freshApp();
        main = Robolectric.buildActivity(MainActivityWithToggle.class).setup().get();
        EventsDetailsFragment details = openEvent(EVENT);
        final GridView grid = grid(details, R.id.receipt_grid);
        final EventImage receipt = adapter(grid).getImages().get(0);
        assertEquals(serverId, receipt.getId());
        assertEquals(0, adapter(grid(details, R.id.photo_grid)).getImages().size());
        // The image address is the API host's image base plus the relative path from the server,
        // under uploaded_files/report_document.
        String address = ServerRequest.onApiHost(ServerRequest.IMAGE_BASE_URL) + receipt.getImageUrl();
        assertTrue(address.startsWith("http://127.0.0.1:" + server.port() + "/uploaded_files/report_document/"));
        byte[] jpeg = get(address);
        // The first two bytes FF D8 are the JPEG start-of-image marker, so the address serves a
        // real JPEG.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, new byte[]{jpeg[0], jpeg[1]});
        // The supplier returns null until the grid has laid out its first child, then returns that
        // child's image view, for which waitForPicture waits.
        waitForPicture(() -> grid.getChildCount() == 0 ? null
                : (ImageView) grid.getChildAt(0).findViewById(R.id.photo_image_view));

        grid.getChildAt(0).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        waitForPicture(() -> (ImageView) dialog.findViewById(R.id.pictureImageView));
        dialog.findViewById(R.id.picture_delete_text).performClick();
        waitFor(() -> adapter(grid).getImages().isEmpty());
        assertFalse(serverImageIds(EVENT).contains(serverId));
        // After deletion the file itself is gone from the server, so fetching the address gives
        // null.
        assertNull(get(address));
    }

    @Test
    public void uploadRefusedForDeclinedEventLeavesPhotoUnsent() throws Exception {
        EventsDetailsFragment details = openEvent("Coffee Sampling Tour");
        String eventId = serverEvent("Coffee Sampling Tour").get("ue_id").getAsString();
        // The event is declined through the API after the screen is open. The app therefore still
        // offers the upload, and the server refuses it with a toast.
        api("/api/userEvent/saveModelConfirmationSelection", "{\"ue_id\":\"" + eventId + "\",\"model_confirms\":\"0\"}");

        final GridView photos = grid(details, R.id.photo_grid);
        addFromGallery(photos);
        waitFor(() -> "You declined this event.".equals(ShadowToast.getTextOfLatestToast()));
        EventImage photo = adapter(photos).getImages().get(0);
        // The refused photo stays in the grid but unsent: no id, not uploaded, red X shown, and no
        // image on the server.
        assertNull(photo.getId());
        assertFalse(photo.isUploaded());
        assertEquals(View.VISIBLE, redX(photos, 0));
        assertTrue(serverImageIds("Coffee Sampling Tour").isEmpty());
    }

    @Test
    public void deletingPhotoTheServerNoLongerHasShowsErrorAndKeepsIt() throws Exception {
        final GridView photos = grid(openEvent(EVENT), R.id.photo_grid);
        addFromGallery(photos);
        String serverId = waitUploaded(adapter(photos), 0).getId().substring("internal_".length());
        // Deleted meanwhile from another device.
        api("/api/userEvent/deleteRecapPhotos", "{\"photoIds\":[\"" + serverId + "\"]}");

        photos.getAdapter().getView(0, null, photos).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.picture_delete_text).performClick();
        // Deleting a photo the server no longer has shows the server's error and keeps the photo
        // in the grid.
        waitFor(() -> "Photo not found.".equals(message()));
        assertEquals(1, adapter(photos).getImages().size());
    }

    /**
     * Builds a fresh row view for the position instead of reading a laid-out child, then returns
     * the visibility of its red X.
     */
    private static int redX(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.photo_red_x).getVisibility();
    }
}
