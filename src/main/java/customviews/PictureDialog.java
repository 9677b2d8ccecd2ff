/*
 * Shows one event image full-width in a borderless dialog and lets the user close it or delete the
 * photo on the server. The constructor builds and shows the dialog itself, loading the image with
 * Picasso from a local file or from the API image host, scaled to the screen width by the
 * transformation. The delete button sends the image id through NewEventsController, reports the
 * outcome to the IPhotoDelete callback with the position given at construction, then dismisses the
 * dialog.
 */
package customviews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.controllers.new_controllers.NewEventsController;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;

import models.newmodels.events.EventImage;

import networkUtils.ServerRequest;

import org.json.JSONObject;

public class PictureDialog extends Dialog implements android.view.View.OnClickListener {

    public interface OnCancelButtonListener {
        public void onCancelButtonClicked();
    }

    /**
     * onPhotoDeleted receives the position passed to the constructor; onError receives the
     * server's message or a generic text.
     */
    public interface IPhotoDelete {
        public void onPhotoDeleted(int position);
        public void onError(String message);
    }

    TouchImageView mImageView;

    OnCancelButtonListener listener;

    private EventImage image;

    private TextView close;

    private TextView delete;

    private Context mContext;

    private IPhotoDelete deleteCompletion;
    int photoDeletePosition;

    /**
     * Scales each loaded bitmap to the display width while keeping its aspect ratio: a 2000x1500
     * source on a 1080-pixel-wide display becomes 1080x810. The cast requires mContext to be an
     * Activity.
     */
    Transformation transformation = new Transformation() {

        @Override
        public Bitmap transform(Bitmap source) {
            Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
            android.graphics.Point size = new android.graphics.Point();
            display.getSize(size);
            int desiredWidth = size.x;
            // Dividing as double keeps the ratio fractional; 1500/2000 in integer math would give
            // 0.
            int desiredHeight = (int) (desiredWidth * (source.getHeight() / (double) source.getWidth()));
            Bitmap result = Bitmap.createScaledBitmap(source, desiredWidth, desiredHeight, false);
            // Picasso expects the source to be recycled when a new bitmap is returned, but not
            // when the same one comes back.
            if (result != source) {
                // Same bitmap is returned if sizes are the same
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // Putting the screen width in the cache key keeps scaled copies for different widths
            // apart.
            return "transformation " + "desiredWidth" + mContext.getResources().getDisplayMetrics().widthPixels;
        }
    };

    public PictureDialog(final Context c, final EventImage image, int pos, IPhotoDelete photoDelete) {
        super(c);
        photoDeletePosition = pos;
        deleteCompletion = photoDelete;
        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_views_picture_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(true);
        this.image = image;
        mImageView = (TouchImageView) findViewById(R.id.pictureImageView);
        close = (TextView) findViewById(R.id.picture_close_text);
        delete = (TextView) findViewById(R.id.picture_delete_text);
        // Assigned before the image load because the transformation reads it.
        mContext = c;
        setListener();
        // Internal images are local file paths; others are relative paths appended to the API
        // image base URL.
        if (!image.isInternal()) {
            Picasso.with(c).load(ServerRequest.onApiHost(ServerRequest.IMAGE_BASE_URL) + image.getImageUrl())
                    .transform(transformation).into(mImageView);
        } else if (image.getImageUrl() != null) {
            Picasso.with(c).load(new File(image.getImageUrl()))
                    .transform(transformation).into(mImageView);
        }
        show();
    }

    @Override
    public void onClick(View v) {
        listener.onCancelButtonClicked();
    }

    private void setListener() {

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewEventsController.getInstance(mContext).deletePhotos(
                        mContext,
                        new String[]{image.getId()},
                        new ServerRequest.ServerRequestHandler() {
                            @Override
                            public void onRequestCompleted(JSONObject response) {
                                if (response != null) {
                                    // optBoolean returns false when "success" is missing, so such
                                    // a response is treated as an error.
                                    if (response.optBoolean("success")) {
                                        deleteCompletion.onPhotoDeleted(photoDeletePosition);
                                    } else {
                                        deleteCompletion.onError(response.optString("message"));
                                    }
                                } else {
                                    deleteCompletion.onError("Couldn't delete the photo");
                                }
                                // Every outcome, timeout included, ends by dismissing the dialog.
                                dismiss();
                            }

                            @Override
                            public void onRequestTimeout() {
                                deleteCompletion.onError("Couldn't delete the photo");
                                dismiss();
                            }
                        }
                );
            }
        });

    }

}
