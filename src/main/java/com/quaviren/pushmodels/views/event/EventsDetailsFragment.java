/*
 * Shows one event, picked by position from the list held by the shared NewEventsController, and
 * lets the user act on it: confirm, take a test, check in or out, open recaps, share it, and add
 * photos and receipts that are uploaded at once. onCreate reads the position. onCreateView
 * resolves the event, binds the views, fills the two image grids from the event's images and loads
 * the customer image. onResume re-reads the event from the controller, hooks both grid adapters to
 * this fragment, and recomputes which buttons show, through updateEvent and then
 * updateIfInfluencer. Picked images go into an adapter and into the event's image list;
 * sendPhotosToServer then uploads those that still lack an id, and imagesInFlight records the ones
 * already sent. Location permission results arrive through onRequestPermissionResult and resume a
 * check in or check out that was waiting for them.
 */
package com.quaviren.pushmodels.views.event;

import adapters.newadapters.InstagramImagesNewAdapter;
import adapters.newadapters.PhotoGridAdapter;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.quaviren.pushmodels.Activities.IToolbarTitleHandler;
import com.quaviren.pushmodels.Activities.MainActivityWithToggle;
import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.controllers.EventsController;
import com.quaviren.pushmodels.controllers.ImageController;
import com.quaviren.pushmodels.controllers.new_controllers.ImagePickController;
import com.quaviren.pushmodels.controllers.new_controllers.NewEventsController;
import com.quaviren.pushmodels.controllers.new_controllers.RecapsController;
import com.quaviren.pushmodels.fragments.BackHandlerFragment;
import com.quaviren.pushmodels.views.EventsConfirmView;
import com.quaviren.pushmodels.views.ExpandableHeightGridView;
import com.quaviren.pushmodels.views.recaps.RecapsFragment;
import com.squareup.picasso.Picasso;
import com.sw926.imagefileselector.ErrorResult;
import com.sw926.imagefileselector.ImageFileSelector;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import models.newmodels.events.EventImage;
import models.newmodels.events.EventTime;
import models.newmodels.events.FacebookShareMessageModel;
import models.newmodels.events.UserEvent;

import opportunities.MyMapActivity;
import opportunities.modeltests.ModelTestFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import customviews.Dialogs;

/**
 * Serves as the add-photo and add-receipt listener of both image grids, as the activity listener
 * that is handed permission results, and as a back handler that can hold the back press while new
 * images are unsaved.
 */
public class EventsDetailsFragment extends BackHandlerFragment
        implements PhotoGridAdapter.IPhotoClickListener, MainActivityWithToggle.IActivityListener, Serializable,
                    BackHandlerFragment.BackHandlerInterface{

    private static final String TAG = "EventDetails";
    /**
     * When the controller has events, this is the same object stored in the controller's list, so
     * changes made through it, such as added images, show up in that list too; otherwise it is a
     * fresh UserEvent filled with default values.
     */
    private UserEvent mEvent;
    private ImageView topImageDetails, shareFacebook, shareTwitter, shareInstagram;
    /**
     * Shared controller from NewEventsController.getInstance; it owns the event list that
     * mPosition indexes and does the check in, check out and sharing work.
     */
    private NewEventsController eventsController;
    private TextView eventTitle, eventDateTime, eventDateTimeLabel, locationText, instructionsText, bookingManagerText, onsiteContactText;
    private ExpandableHeightGridView photoGrid, receiptGrid;
    private PhotoGridAdapter photoAdapter;
    private PhotoGridAdapter receiptAdapter;
    private TextView receiptText;
    private TextView photosText;
    private RelativeLayout locationContainer;
    private IToolbarTitleHandler titleHandler;
    private TextView takeTestButton;
    private TextView takeTestLabel;
    private TextView confirmButton;
    private TextView checkInButton, checkOutButton;
    private TextView recapsButton;
    /**
     * Index into the controller's event list, read from the "eventPosition" argument and 0 when
     * there are no arguments; it is also passed on to RecapsFragment and EventsConfirmView.
     */
    private int mPosition;
    private ImagePickController imagePickController;
    /**
     * Request code used for the storage and camera requests made here, and the code both
     * permission callbacks below test for.
     */
    public static final int REQUEST_CODE_PERMISSION = 2;
    /**
     * Set whenever an image is picked, and cleared only by the save choice in the back-press
     * dialog; while it is set, onBackPressed holds the back press.
     */
    private boolean shouldSavePhotos = false;
    /**
     * Images handed to an upload that has not answered yet. getImagesToSend skips them, so a
     * second pick made during an upload does not send the earlier image again. Both the success
     * and the failure callbacks remove their batch.
     */
    private final ArrayList<EventImage> imagesInFlight = new ArrayList<>();
    /**
     * Picasso instance built for each view in onCreateView with a listener that reports load
     * errors; onDestroyView shuts it down and clears it.
     */
    private Picasso customerImagePicasso;
    private RelativeLayout buttonContainer, firstGroupButtonsContainer;
    private TextView industryType, targetMarketGender, targetMarketAgeRange, typeOfPosts, targetMarketWebsite;
    private LinearLayout influencerContainer, checkInOutContainer;

    /**
     * Stores the position under "eventPosition", the key onCreate reads back; the position must be
     * an index into NewEventsController's event list.
     */
    public static EventsDetailsFragment getInstance(int position){
        EventsDetailsFragment fragment = new EventsDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("eventPosition", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returning true consumes the back press and shows the discard dialog instead. Only the
     * dialog's save action clears shouldSavePhotos and re-runs the upload, which sends whatever
     * still has no id. Returning false lets the host handle back as usual.
     */
    @Override
    public boolean onBackPressed() {
        if(shouldSavePhotos){
            Dialogs.showDiscardPhotoDialog(getActivity(), new Dialogs.OnSaveEventsDetailsPictures() {
                @Override
                public void onSaveEventsDetailsPicturesPressed() {
                    shouldSavePhotos = false;
                    sendPhotosToServer();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Photos and receipts go out as two separate uploads, and the last boolean argument tells
     * ImageController which kind each one is. The second upload is started right after the first,
     * without waiting for its answer.
     */
    private void sendPhotosToServer() {
        Random rgen = new Random();
        // Only images whose id is still null and that are not already being sent are sent.
        // Setting the id in onSuccess is what keeps them from being sent again on the next call.
        final ArrayList<EventImage> images = getImagesToSend(false);
        // The batch is marked in flight before the request starts, so a call made while this
        // request runs leaves these images out.
        imagesInFlight.addAll(images);
        ImageController.sendEventsImage(getActivity(), images, mEvent, new ImageController.OnSendEventsPicturesListener() {
            @Override
            public void onSuccess(String response) {
                // The batch is cleared before parsing, so a response that fails to parse does not
                // leave the images stuck in flight; they keep a null id and the next call picks
                // them up again.
                imagesInFlight.removeAll(images);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray data = jsonObject.getJSONArray("data");
                    // The data array is read in the same order as the images list, and entry i is
                    // read under key "upload_document" + (i + 1). For example, the second image (i
                    // = 1) takes its value from "upload_document2", and "internal_" plus that
                    // value becomes its id.
                    for (int i = 0; i < data.length(); i++) {
                        images.get(i).setId("internal_" + data.getJSONObject(i).getString("upload_document" + (i + 1)));
                    }
                    // Every image in the photo adapter, not only this batch, is flagged as
                    // uploaded; the grid is redrawn once parsing ends, even when parsing failed.
                    for (EventImage ei : photoAdapter.getImages()) {
                        ei.setUploaded(true);
                    }
                    Toast.makeText(getContext(),jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "onSuccess: images: " + response);
                photoAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(String error) {
                // On failure the images keep a null id, so the next pick, or the save action of
                // the back dialog, sends them again.
                imagesInFlight.removeAll(images);
                Toast.makeText(getContext(),error,Toast.LENGTH_SHORT).show();
            }
        }, false);
        // The receipt batch is gathered and tracked the same way as the photo batch, using the
        // receipt adapter.
        final ArrayList<EventImage> receipts = getImagesToSend(true);
        imagesInFlight.addAll(receipts);
        ImageController.sendEventsImage(getActivity(), receipts, mEvent, new ImageController.OnSendEventsPicturesListener() {
            @Override
            public void onSuccess(String response) {
                imagesInFlight.removeAll(receipts);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray data = jsonObject.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        // Same key scheme as for photos: entry i is read under "upload_document" +
                        // (i + 1), and the value, prefixed with "internal_", becomes the receipt's
                        // id.
                        receipts.get(i).setId("internal_" + data.getJSONObject(i).getString("upload_document" + (i + 1)));
                    }
                    Toast.makeText(getContext(),jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    for (EventImage ei : receiptAdapter.getImages()) {
                        ei.setUploaded(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                receiptAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(String error) {
                imagesInFlight.removeAll(receipts);
                Toast.makeText(getContext(),error,Toast.LENGTH_SHORT).show();
            }
        }, true);
    }

    /**
     * Collects the images from the photo or receipt adapter whose id is null and that are not in
     * flight. The loop stops at getCount() - 1, so the adapter's last position is never examined.
     * Example: in an adapter with 4 positions, where position 0 has an id and nothing is in
     * flight, positions 1 and 2 are returned.
     */
    @NonNull
    private ArrayList<EventImage> getImagesToSend(boolean isReceipt) {
        final ArrayList<EventImage> images = new ArrayList<>();
        if(isReceipt){
            for (int i = 0; i < receiptAdapter.getCount()-1; i++){
                if(receiptAdapter.getItem(i).getId() == null && !imagesInFlight.contains(receiptAdapter.getItem(i)))
                    images.add(receiptAdapter.getItem(i));
            }
        }else{
            for (int i = 0; i < photoAdapter.getCount()-1; i++){
                if(photoAdapter.getItem(i).getId() == null && !imagesInFlight.contains(photoAdapter.getItem(i)))
                    images.add(photoAdapter.getItem(i));
            }
        }
        return images;
    }

    /**
     * Without arguments, mPosition keeps its default of 0.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            mPosition = getArguments().getInt("eventPosition");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_events_details, container, false);
        eventsController = NewEventsController.getInstance(getActivity());

        // The event at mPosition is used when the list is non-empty; otherwise a default event
        // gives the code below a non-null mEvent to read.
        ArrayList<UserEvent> events = eventsController.getmEvents();
        if(events != null && events.size() > 0 && mPosition >= 0) {
            mEvent = events.get(mPosition);
        } else {
            mEvent = new UserEvent();
            mEvent.setAllValuesDefault();
        }
        // The cast requires the host to be an AppCompatActivity with a support action bar, whose
        // title becomes the event name. titleHandler, which onAttach sets before this runs,
        // separately receives "Event Details".
        AppCompatActivity compatActivity = (AppCompatActivity) getActivity();
        compatActivity.getSupportActionBar().setTitle(mEvent.getName());

        // getViewHandlers has to run before setButtonListeners, because the listeners are attached
        // to the fields it fills.
        imagePickController = ImagePickController.getInstance(getActivity());
        getViewHandlers(view);
        setButtonListeners();

        receiptText = (TextView) view.findViewById(R.id.event_details_receipt_text);
        photosText = (TextView) view.findViewById(R.id.events_details_photos_text);
        // Section headings come from the controller, falling back to fixed text when the
        // controller has none.
        if(eventsController.getPhotosName() != null){
            photosText.setText(eventsController.getPhotosName());
        }else{
            photosText.setText("Photos");
        }
        if(eventsController.getReceiptsName() != null){
            receiptText.setText(eventsController.getReceiptsName());
        }else{
            receiptText.setText("Receipts");
        }



        if(titleHandler != null)
            titleHandler.onTitleChange("Event Details");

        receiptGrid.setExpanded(true);
        photoGrid.setExpanded(true);
        // The boolean marks the second adapter as the receipt grid. Their add-photo listeners are
        // attached in onResume, not here.
        photoAdapter = new PhotoGridAdapter(getActivity(), false);
        receiptAdapter = new PhotoGridAdapter(getActivity(), true);
        receiptGrid.setAdapter(receiptAdapter);
        photoGrid.setAdapter(photoAdapter);

        eventTitle.setText(mEvent.getName());
        locationText.setText(mEvent.getAddress());
        instructionsText.setText(mEvent.getInstructions() != null ? mEvent.getInstructions() : "");
        bookingManagerText.setText((mEvent.getBookingManager() != null && !mEvent.getBookingManager().isEmpty())  ? mEvent.getBookingManager() : "No booking manager");
        onsiteContactText.setText(mEvent.getOnsiteContact() != null ? mEvent.getOnsiteContact() : "");



        // Existing images are split by getIsReceipt: a value of 1 goes to the receipt grid, and
        // any other value goes to the photo grid.
        if(mEvent.getImages() != null) {
            for(EventImage image: mEvent.getImages()){
                if(image.getIsReceipt() == 1){
                    receiptAdapter.addImage(image);
                }else{
                    photoAdapter.addImage(image);
                }
            }
        }

        shareTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventsController.shareOnTwitter(mEvent, getActivity());
            }
        });

        shareInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareOnInstagram(mEvent);
            }
        });

        shareFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared link and its description both come from the event's Facebook share
                // model.
                FacebookShareMessageModel facebookShareMessageModel = mEvent.getFacebookShareMessage();
                Log.d(TAG, "onClick: ");
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(facebookShareMessageModel.getFbProfilePage()))
                        .setContentDescription(facebookShareMessageModel.getPastEventsDescrpition()).build();
                ShareDialog shareDialog = new ShareDialog(getActivity());
                shareDialog.show(content);
            }
        });

        // All direct children of the button container are hidden first. updateEvent, called at the
        // end, turns back on the ones the event state calls for, and any child it never touches
        // stays hidden.
        hideAllChilds(buttonContainer);
        locationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMapActivity(mEvent);
            }
        });
        // The customer image is loaded only when its url is non-empty.
        if(mEvent.getCustomerImageUrl() != null && mEvent.getCustomerImageUrl().length() > 0){
            String uri = mEvent.getCustomerImageUrl();
            uri = uri.replace("https", "http");
            Picasso.Builder builder = new Picasso.Builder(getActivity());
            builder.listener(new Picasso.Listener() {
                @Override
                public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                    Toast.makeText(getContext(),e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            customerImagePicasso = builder.build();
            customerImagePicasso.load(uri).into(topImageDetails);
        }

        // Sets the action buttons from the event state now; onResume runs it again, followed by
        // the influencer layout.
        updateEvent();

        return view;
    }

    /**
     * Check-in and check-out pending are both just !isPast, so a future event shows the check
     * in/out row and hides recaps, and a past event shows the reverse. Confirmation is pending
     * only when the event is not past, has no pending test, and is not yet confirmed, so
     * confirmation and a pending test are never both true.
     */
    public void updateEvent(){

        boolean isPast = mEvent.isPast();
        boolean isTestPending = mEvent.isHasToTakeTests();
        boolean isCheckInPending = !isPast;
        boolean isCheckOutPending = !isPast;
        boolean isConfirmationPending = !(isPast || isTestPending) && !mEvent.isConfirmationStatus();

        if(isCheckInPending && isCheckOutPending){
            checkInOutContainer.setVisibility(View.VISIBLE);
            checkInButton.setVisibility(View.VISIBLE);
            checkOutButton.setVisibility(View.VISIBLE);
            recapsButton.setVisibility(View.GONE);
        }else{
            checkInOutContainer.setVisibility(View.GONE);
            checkInButton.setVisibility(View.GONE);
            checkOutButton.setVisibility(View.GONE);
            recapsButton.setVisibility(View.VISIBLE);
        }

        // Example: a future, unconfirmed event with a test pending shows the first group with the
        // test button and its label, and hides confirm. Once no test is pending, the same event
        // shows confirm and hides the test items. A past event with a test pending shows the test
        // button without its label.
        if(isConfirmationPending || isTestPending){
            firstGroupButtonsContainer.setVisibility(View.VISIBLE);
        }else{
            firstGroupButtonsContainer.setVisibility(View.GONE);
        }
        if(isTestPending){
            if(isPast){
                takeTestLabel.setVisibility(View.GONE);
            }else{
                takeTestLabel.setVisibility(View.VISIBLE);
            }
            takeTestButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);
        }else{
            takeTestButton.setVisibility(View.GONE);
            takeTestLabel.setVisibility(View.GONE);
        }
        if(isConfirmationPending){
            takeTestLabel.setVisibility(View.GONE);
            takeTestButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
        }else{
            confirmButton.setVisibility(View.GONE);
        }

        // The text changes for any positive value and is never set back here, while the check-out
        // click takes the recap path only when the value is exactly 1.
        if(mEvent.getForceRecapOnCheckOut() > 0){
            checkOutButton.setText("FILL RECAP &\nCHECK OUT");
        }
        // Check-in accepts clicks until isCheckedIn() returns 1, and check-out always takes the
        // opposite, so exactly one of the two is clickable. Example: 0 leaves check-in active and
        // greys check-out; 1 greys check-in and gives check-out the white-border background.
        checkInButton.setClickable(mEvent.isCheckedIn() != 1);
        checkOutButton.setClickable(!checkInButton.isClickable());
        if(checkInButton.isClickable()){
            checkOutButton.setBackgroundColor(getResources().getColor(R.color.checkInOutDisabledColor));
        }else{
            checkInButton.setBackgroundColor(getResources().getColor(R.color.checkInOutDisabledColor));
            checkOutButton.setBackgroundResource(R.drawable.button_white_border);
        }
    }

    /**
     * Influencer events show only start and end dates, hide check in/out and both image sections,
     * and fill the influencer section; other events get the date and time and the regular
     * sections. It runs only from onResume, after updateEvent, so here its hiding of the check-in
     * and check-out buttons wins.
     */
    private void updateIfInfluencer() {
        if(mEvent.isInfluencer()){
            eventDateTimeLabel.setText("Date");
            eventDateTime.setText(getStartEndDates());
            checkInButton.setVisibility(View.GONE);
            checkOutButton.setVisibility(View.GONE);
            photosText.setVisibility(View.GONE);
            receiptText.setVisibility(View.GONE);
            photoGrid.setVisibility(View.GONE);
            receiptGrid.setVisibility(View.GONE);
            influencerContainer.setVisibility(View.VISIBLE);
            industryType.setText(mEvent.getInfluencerDetails().getIndustryType());
            targetMarketGender.setText(mEvent.getInfluencerDetails().getTargetMarketGender());
            targetMarketAgeRange.setText(mEvent.getInfluencerDetails().getTargetMarketAgeRange());
            targetMarketWebsite.setText(mEvent.getInfluencerDetails().getTargetMarketWebsite());
            // Each type of post goes on its own line, with a trailing newline after the last one.
            StringBuilder sb = new StringBuilder();
            for(String t : mEvent.getInfluencerDetails().getTypeOfPosts()){
                sb.append(t).append("\n");
            }
            typeOfPosts.setText(sb.toString());
        }else{
            eventDateTimeLabel.setText("Date and time");
            eventDateTime.setText(getEventTime(mEvent));
            checkInButton.setVisibility(View.VISIBLE);
            checkOutButton.setVisibility(View.VISIBLE);
            photosText.setVisibility(View.VISIBLE);
            receiptText.setVisibility(View.VISIBLE);
            photoGrid.setVisibility(View.VISIBLE);
            receiptGrid.setVisibility(View.VISIBLE);
            influencerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Formats in US medium date style, the start date first and then " - " and the end date. A
     * null date leaves its part out, so an event with only an end date gives text that starts with
     * " - ".
     */
    private String getStartEndDates() {
        StringBuilder sb = new StringBuilder();
        if(mEvent.getStartDate() != null)
            sb.append(DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US).format(mEvent.getStartDate()));
        if(mEvent.getEndDate() != null)
            sb.append(" - ").append(DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US).format(mEvent.getEndDate()));
        return sb.toString();
    }

    /**
     * An empty image list gets an error alert. Otherwise a dialog lists the event's images, and
     * tapping a row shares that row's picture through Instagram.
     */
    public void shareOnInstagram(UserEvent event) {
        final Dialog instaDialog = new Dialog(getActivity());
        instaDialog.setContentView(R.layout.instagram_dialog);
        ListView list = (ListView) instaDialog.findViewById(R.id.instagram_images);
        if(event.getImages().size() <= 0) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Error")
                    .setMessage("Please add some photos first!")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).create().show();
        }
        else {
            InstagramImagesNewAdapter instagramImagesAdapter = new InstagramImagesNewAdapter(getActivity());
            list.setAdapter(instagramImagesAdapter);
            instagramImagesAdapter.setImages(event.getImages());
            instaDialog.setTitle("Choose image to post on instagram");
            instaDialog.show();
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    ImageView imageView = (ImageView) view.findViewById(R.id.image_view_insta);
                    // The bitmap is taken from the row's image view rather than from the image
                    // url, so this cast needs that view to hold a BitmapDrawable.
                    BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
                    Bitmap bitmap = drawable.getBitmap();
                    boolean isInsPkgInstalled = eventsController.isPackageInstalled("com.instagram.android", getActivity());
                    if (isInsPkgInstalled) {
                        Uri bitmapUri = getImageUri(getActivity(), bitmap);
                        // Uri.EMPTY means there was no bitmap, or the storage permission was
                        // missing and has only just been requested; the share stops, and the user
                        // has to tap the image again after granting.
                        if (Uri.EMPTY.equals(bitmapUri)) return;
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setPackage("com.instagram.android");
                        share.setType("image/*");
                        share.putExtra(Intent.EXTRA_STREAM, bitmapUri);
                        // The read grant lets the Instagram app open the MediaStore uri it is
                        // handed.
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        getActivity().startActivity(share);
                    } else {
                        Toast.makeText(getActivity(), "You should install Instagram app first", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Writes the bitmap into the device's MediaStore images under the title "imageTitle" and
     * returns the uri that comes back. It returns Uri.EMPTY for a null bitmap, or when
     * WRITE_EXTERNAL_STORAGE is missing, in which case the permission request is started first.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        if (inImage != null) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION);
            } else {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "imageTitle", "");
                return Uri.parse(path);
            }
        }
        return Uri.EMPTY;
    }

    /**
     * For request code 2, any result other than exactly one granted entry counts as a denial and
     * shows the toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.e("Req Code", "" + requestCode);
        if (requestCode == REQUEST_CODE_PERMISSION) {
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), "By denying this no picture will be shared on instagram.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each cast must match the view type in fragment_events_details. Every field that updateEvent,
     * updateIfInfluencer and the listeners use is filled here.
     */
    private void getViewHandlers(View view) {
        topImageDetails = (ImageView) view.findViewById(R.id.event_details_top_image);
        eventTitle = (TextView) view.findViewById(R.id.event_details_title);
        eventDateTime = (TextView) view.findViewById(R.id.event_details_date_and_time);
        eventDateTimeLabel = (TextView) view.findViewById(R.id.event_details_date_and_time_label);
        locationContainer = (RelativeLayout) view.findViewById(R.id.event_details_location_container);
        locationText = (TextView) view.findViewById(R.id.event_details_location_text);
        instructionsText = (TextView) view.findViewById(R.id.event_details_instructions);
        bookingManagerText = (TextView) view.findViewById(R.id.event_details_booking_manager);
        onsiteContactText = (TextView) view.findViewById(R.id.event_details_onsite_contact);
        receiptGrid = (ExpandableHeightGridView) view.findViewById(R.id.receipt_grid);
        photoGrid = (ExpandableHeightGridView) view.findViewById(R.id.photo_grid);

        shareFacebook = (ImageView) view.findViewById(R.id.share_facebook_button);
        shareTwitter = (ImageView) view.findViewById(R.id.share_twitter_button);
        shareInstagram = (ImageView) view.findViewById(R.id.share_instagram_button);
        takeTestButton = (TextView) view.findViewById(R.id.take_test_button);
        takeTestLabel = (TextView) view.findViewById(R.id.take_test_label);
        recapsButton = (TextView) view.findViewById(R.id.go_to_recaps_button);
        confirmButton = (TextView) view.findViewById(R.id.confirm_button);
        checkInButton = (TextView) view.findViewById(R.id.check_in_button);
        checkOutButton = (TextView) view.findViewById(R.id.check_out_button);
        buttonContainer = (RelativeLayout) view.findViewById(R.id.button_container);
        firstGroupButtonsContainer = (RelativeLayout) view.findViewById(R.id.first_group_buttons_container);
        checkInOutContainer = (LinearLayout) view.findViewById(R.id.check_in_out_container);

        industryType = (TextView) view.findViewById(R.id.event_details_industry_type);
        targetMarketGender = (TextView) view.findViewById(R.id.event_details_target_market_gender);
        targetMarketAgeRange = (TextView) view.findViewById(R.id.event_details_target_market_age_range);
        typeOfPosts = (TextView) view.findViewById(R.id.event_details_type_of_posts);
        targetMarketWebsite = (TextView) view.findViewById(R.id.event_details_target_market_website);
        influencerContainer = (LinearLayout) view.findViewById(R.id.event_details_influencer_container);
    }

    private void setButtonListeners() {
        // Replaces this screen with the test for this event's id; because of the back stack entry,
        // back returns here. The "1" argument is passed on as is.
        takeTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container, ModelTestFragment.newInstance(mEvent.getId(), "1"))
                        .addToBackStack(null)
                        .commit();
            }
        });

        recapsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A recap opened here only saves; check-out is asked for by the check-out button.
                RecapsController.getInstance().setCheckOutOnRecapSuccess(false);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, RecapsFragment.newInstance(mPosition))
                        .addToBackStack(null)
                        .commit();
            }
        });

        // The confirm screen gets the start date as MM/dd/yyyy (empty when null), the first event
        // time's start (empty when there are no times), the name, the id and mPosition.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container, EventsConfirmView.newInstance(
                                getStringFromDate(mEvent.getStartDate()),
                                mEvent.getEventTimes().isEmpty() ? "" : mEvent.getEventTimes().get(0).getStartTime(),
                                mEvent.getName(),
                                mEvent.getId(),
                                mPosition))
                        .addToBackStack(null)
                        .commit();
            }
        });

        checkInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons are refreshed before the request and again when the controller
                // reports check-in done, so they follow whatever check-in state the controller
                // left in mEvent.
                updateEvent();
                eventsController.checkIn(mEvent, new EventsController.EventsControllerCompletionHandler() {
                    @Override
                    public void onCheckInComplete() {
                        updateEvent();
                    }

                    @Override
                    public void onCheckOutComplete() {

                    }

                    @Override
                    public boolean onEventsListGenerated() {
                        return false;
                    }

                });
            }
        });

        checkOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a value of exactly 1 takes this path. Here the recap screen replaces this
                // one, while the recaps button adds a recap on top of it.
                if(mEvent.getForceRecapOnCheckOut() == 1){
                    RecapsController.getInstance().setCheckOutOnRecapSuccess(true);
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_container, RecapsFragment.newInstance(mPosition))
                            .addToBackStack(null)
                            .commit();
                }else{
                    // Both completion callbacks are empty, so this screen's buttons are not
                    // redrawn when the check-out finishes.
                    eventsController.checkOut(mEvent, new EventsController.EventsControllerCompletionHandler() {
                        @Override
                        public void onCheckInComplete() {

                        }

                        @Override
                        public void onCheckOutComplete() {

                        }

                        @Override
                        public boolean onEventsListGenerated() {
                            return false;
                        }
                    });
                }
            }
        });
    }

    /**
     * Only direct children are touched; their own children keep their visibility but are hidden
     * along with their parent.
     */
    private void hideAllChilds(ViewGroup container){
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            child.setVisibility(View.GONE);
        }
    }

    /**
     * Only a MainActivityWithToggle host gets this fragment as its listener and title handler;
     * with any other host, titleHandler stays null and the title call in onCreateView is skipped.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof MainActivityWithToggle) {
            MainActivityWithToggle toggle = (MainActivityWithToggle) context;
            toggle.setActivityResultListener(this);
            titleHandler = toggle;
        }
    }

    /**
     * Formats as MM/dd/yyyy in the default locale and returns an empty string for a null date; the
     * confirm screen and the map use it.
     */
    private String getStringFromDate(Date date) {
        if (date == null) return "";
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
        return format.format(date);
    }

    private void startMapActivity(UserEvent event){
        // Name, coordinates and start date go to the map screen as intent extras.
        Intent i = new Intent(getActivity(), MyMapActivity.class);
        i.putExtra("name", event.getName());
        i.putExtra("latitude", event.getLatitude());
        i.putExtra("longitude", event.getLongitude());
        // MyMapActivity reads the date as text (the marker's snippet).
        i.putExtra("date", getStringFromDate(event.getStartDate()));
        getActivity().startActivity(i);
    }

    @Override
    public void onActivityResult(int code) {

    }

    /**
     * Hides any soft keyboard tied to this view's window, returning early when either the input
     * manager or the view is missing.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        if(getView() == null) return;
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * The photo adapter calls this. The chooser dialog is shown first and the callback is set
     * right after it; since a pick starts only when a dialog button is tapped, the callback is in
     * place before any result comes back. A picked file becomes an image with no id that is
     * flagged as not uploaded, and it is uploaded at once.
     */
    @Override
    public void onAddPhotoClicked() {
        Log.d(TAG, "onAddPhotoClicked: ");
        final ImageFileSelector mSelector = imagePickController.getmImageFileSelector();
        showChooserDialog(mSelector);
        mSelector.setCallback(new ImageFileSelector.Callback() {
            @Override
            public void onSuccess(String file) {
                Log.d(TAG, "onSuccess: photo");
                EventImage image = new EventImage();
                image.setImageUrl(file);
                image.setIsReceipt(0);
                image.setUploaded(false);
                photoAdapter.addImage(image);
                shouldSavePhotos = true;
                // Adding the image to the event's list also puts it in the Instagram dialog, which
                // lists event.getImages().
                mEvent.getImages().add(image);
                sendPhotosToServer();
            }

            @Override
            public void onError(ErrorResult errorResult) {

            }
        });
    }

    /**
     * Same flow as onAddPhotoClicked, except that the image is flagged as a receipt (1) and goes
     * into the receipt grid.
     */
    @Override
    public void onAddReceiptClicked() {
        final ImageFileSelector mSelector = imagePickController.getmImageFileSelector();
        showChooserDialog(mSelector);
        mSelector.setCallback(new ImageFileSelector.Callback() {
            @Override
            public void onSuccess(String file) {
                Log.d(TAG, "onSuccess: receipt");
                EventImage image = new EventImage();
                image.setImageUrl(file);
                image.setIsReceipt(1);
                image.setUploaded(false);
                receiptAdapter.addImage(image);
                shouldSavePhotos = true;
                mEvent.getImages().add(image);
                sendPhotosToServer();
            }

            @Override
            public void onError(ErrorResult errorResult) {

            }
        });
    }

    /**
     * The dialog stays open while permissions are missing, and closes only after a camera or
     * gallery pick has started, or on cancel.
     */
    private void showChooserDialog(final ImageFileSelector imageFileSelector) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.photo_chooser_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(view).create();
        TextView cameraButton = (TextView) view.findViewById(R.id.dialog_camera_button);
        TextView galleryButton = (TextView) view.findViewById(R.id.dialog_gallery_button);
        Button cancelButton = (Button) view.findViewById(R.id.dialog_cancel_button);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The single | runs all three checks; if any permission is missing, all three are
                // requested together.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
                        | ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED
                        | ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(),new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                            REQUEST_CODE_PERMISSION);

                    // The settings dialog is shown right after the request whenever a rationale
                    // applies to any of the three permissions; its OK button opens this app's
                    // details page in system settings.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),Manifest.permission.CAMERA)
                            || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Permissions not granted by user. Please enable them before using this feature.");
                        builder.setTitle("Camera and storage services");
                        builder.setCancelable(false);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                intent.setData(uri);
                                getActivity().startActivity(intent);
                            }
                        });
                        builder.show();
                    }
                }else{
                    // Request code 333 goes to the selector for the camera result, and the dialog
                    // closes once the capture has started.
                    imageFileSelector.takePhoto(getActivity(), 333);
                    dialog.dismiss();
                }
            }
        });
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing READ permission is requested first. The check below then tests WRITE
                // and READ together, so missing either one blocks the pick on this tap, even right
                // after the request.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(),new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                            REQUEST_CODE_PERMISSION);

                }
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
                        | ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Permissions not granted by user. Please enable them before using this feature.");
                        builder.setTitle("Storage services");
                        builder.setCancelable(false);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                intent.setData(uri);
                                getActivity().startActivity(intent);
                            }
                        });
                        builder.show();
                    }
                }else{
                    imageFileSelector.selectImage(getActivity(), 333);
                    dialog.dismiss();
                }

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The event is re-read only when mPosition is within the list; the controller's current
        // object at that index replaces mEvent.
        if(eventsController != null && eventsController.getmEvents() != null && eventsController.getmEvents().size() > mPosition)
            mEvent = eventsController.getmEvents().get(mPosition);
        // The listeners are attached here and removed only in onDestroy, so the grids' add taps
        // reach this fragment while it exists.
        if(photoAdapter != null)
            photoAdapter.setAddPhotoClickedListener(this);
        if(receiptAdapter != null)
            receiptAdapter.setAddPhotoClickedListener(this);
        // updateEvent has to run before updateIfInfluencer, so that for influencer events the
        // hidden check-in and check-out buttons stay hidden.
        updateEvent();
        updateIfInfluencer();
    }

    /**
     * The Picasso instance belongs to the view that is being destroyed, so it is shut down before
     * the view goes away.
     */
    @Override
    public void onDestroyView() {
        if(customerImagePicasso != null) {
            customerImagePicasso.shutdown();
            customerImagePicasso = null;
        }
        super.onDestroyView();
    }

    /**
     * Removes this fragment from both adapters so they no longer call it.
     */
    @Override
    public void onDestroy() {
        if(photoAdapter != null && photoAdapter.getPhotoClickListener() != null)
            photoAdapter.setAddPhotoClickedListener(null);
        if(receiptAdapter != null && receiptAdapter.getPhotoClickListener() != null)
            receiptAdapter.setAddPhotoClickedListener(null);
        super.onDestroy();
    }

    /**
     * Only a granted first result goes on; a denial just ends the case.
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionResult: ");
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION:
                int hasPermission = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
                break;
            // NewEventsController asked for the location on a check in / check out: go on once granted.
            case NewEventsController.PERMISSION_REQUEST_LOCATION_CHECK_IN:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    checkInButton.performClick();
                break;
            case NewEventsController.PERMISSION_REQUEST_LOCATION_CHECK_OUT:
                // Not the button: with a forced recap the check-out comes from the saved recap.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    eventsController.checkOut(mEvent, new EventsController.EventsControllerCompletionHandler() {
                        @Override
                        public void onCheckInComplete() {}

                        @Override
                        public void onCheckOutComplete() {}

                        @Override
                        public boolean onEventsListGenerated() {
                            return false;
                        }
                    });
                break;
        }
    }

    @Override
    public void setSelectedFragment(BackHandlerFragment backHandlerFragment) {

    }

    /**
     * Uses only the first event time and expects each time as three ':'-separated parts, the last
     * one holding seconds, a space and a half-day marker. Example: "09:30:00 AM" and "05:00:00 PM"
     * give the US medium date followed by "09:30 AM-05:00 PM". It returns empty text when there is
     * no start date or no times.
     */
    private String getEventTime(UserEvent event){
        if(event.getStartDate() == null || event.getEventTimes().isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        String dateToParse = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US).format(event.getStartDate());
        String startTime = event.getEventTimes().get(0).getStartTime();
        String endTime = event.getEventTimes().get(0).getEndTime();

        String[] splitStartTime = startTime.split(":");
        String[] splitEndTime = endTime.split(":");
        String startHalfTime = splitStartTime[2].split(" ")[1];
        String endHalfTime = splitEndTime[2].split(" ")[1];
        startTime = splitStartTime[0]+":"+splitStartTime[1];
        endTime = splitEndTime[0]+":"+splitEndTime[1];

        sb.append(dateToParse).append(" ").append(startTime)
                .append(" ").append(startHalfTime).append("-")
                .append(endTime).append(" ").append(endHalfTime);
        return sb.toString();
    }
}
