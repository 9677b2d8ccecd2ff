/*
 * Shows one event image in a borderless, cancelable dialog, loading it with Picasso straight from
 * the image's URL and scaling it to the screen width; the constructor shows the dialog itself, and
 * nothing is loaded when the URL is null.
 */
package customviews.newviewsutil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.View;
import android.view.Window;

import com.quaviren.pushmodels.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import models.newmodels.events.EventImage;

import customviews.TouchImageView;

public class PictureDialogNew extends Dialog implements android.view.View.OnClickListener {

    public interface OnCancelButtonListener {
        public void onCancelButtonClicked();
    }

    TouchImageView mImageView;

    OnCancelButtonListener listener;

    private Context mContext;

    /**
     * Width follows the display and height keeps the source's aspect ratio: an 800x1200 source on
     * a 720-pixel-wide screen becomes 720x1080. mContext must be an Activity for the cast.
     */
    Transformation transformation = new Transformation() {

        @Override
        public Bitmap transform(Bitmap source) {
            Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
            android.graphics.Point size = new android.graphics.Point();
            display.getSize(size);
            int desiredWidth = size.x;
            int desiredHeight = (int) (desiredWidth * (source.getHeight() / (double) source.getWidth()));
            Bitmap result = Bitmap.createScaledBitmap(source, desiredWidth, desiredHeight, false);
            // Picasso requires recycling the source only when a different bitmap is returned.
            if (result != source) {
                // Same bitmap is returned if sizes are the same
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // The cache key changes with screen width, so each width caches its own scaled copy.
            return "transformation " + "desiredWidth" + mContext.getResources().getDisplayMetrics().widthPixels;
        }
    };

    public PictureDialogNew(final Context c, final EventImage image) {
        super(c);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_views_picture_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(true);
        mImageView = (TouchImageView) findViewById(R.id.pictureImageView);
        // Set before the load because the transformation reads it.
        mContext = c;

        // The URL goes to Picasso unchanged, with no base URL added.
        if (image.getImageUrl() != null) {
            Picasso.with(c).load(image.getImageUrl())
                    .transform(transformation).into(mImageView);
        }
        show();
    }

    @Override
    public void onClick(View v) {
        listener.onCancelButtonClicked();
    }

}
