/*
 * Shows one image in a cell with a delete button and a loading overlay, filled from an image model
 * when the cell is built. The constructor stores the model, listener and context, inflates the
 * layout and wires the clicks, then picks how to load the image from the model's type. Picasso
 * loads into the custom image view through a shared transformation that scales each bitmap to the
 * screen width. A tap on the delete button hands the stored model back to the listener, and a tap
 * on the image does nothing. The transformation casts the context to Activity, so the cell must be
 * built with one.
 */
package com.quaviren.pushmodels.views.recaps.customcells;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quaviren.pushmodels.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import models.ImageModel;

import utils.ImageViewCustom;

public class CustomCellImage extends LinearLayout implements View.OnClickListener{

    Context mContext;
    ImageModel mRecap;
    /**
     * Called without a null check in onClick, so it must be set whenever the delete button can be
     * tapped.
     */
    OnDeleteImageClicked mDeleteListener;

    public interface OnDeleteImageClicked {
        void onDeleteImageButtonClicked(ImageModel image);
    }

    public CustomCellImage(Context context, final ImageModel image, OnDeleteImageClicked deleteListener) {
        super(context);

        mRecap = image;
        mDeleteListener = deleteListener;
        mContext = context;

        // The layout must be inflated first, because setContent writes to the views that
        // setLayoutElements looks up.
        setLayoutElements(context);
        setContent(image);
    }

    /**
     * Set by setLayoutElements before any other use; setContent and the load callbacks rely on
     * them being non-null.
     */
    ImageViewCustom mImageView;
    RelativeLayout mProgressContainer;
    ImageView mDeleteButton;

    private void setLayoutElements(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with this view as the root, so the layout's children are attached here and
        // findViewById on this finds them.
        inflater.inflate(R.layout.custom_cell_image, this);

        mImageView = (ImageViewCustom) this.findViewById(R.id.imageView);
        mDeleteButton = (ImageView)findViewById(R.id.removeImage);
        mProgressContainer = (RelativeLayout)findViewById(R.id.progressContainer);

        mDeleteButton.setOnClickListener(this);
        mImageView.setOnClickListener(this);
    }

    /**
     * Only the two known types are handled, and any other type leaves the view empty. A server
     * image with a URL stays marked as loading until the load finishes. One with only a Uri loads
     * without the overlay.
     */
    private void setContent(final ImageModel image){
            if (image.getType().equals(ImageModel.ImageType.ImageType_fromServer)){
                image.setLoading(true);
                mProgressContainer.setVisibility(VISIBLE);

                if (image.getUrl() != null){
                    Picasso.with(mContext).load(image.getUrl()).transform(transformation).into(mImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Success and error both clear the flag and hide the overlay, so a
                            // failed load does not leave the spinner showing.
                            image.setLoading(false);
                            mProgressContainer.setVisibility(GONE);
                        }

                        @Override
                        public void onError() {
                            image.setLoading(false);
                            mProgressContainer.setVisibility(GONE);
                        }
                    });
                } else if (image.getUri() != null){
                    mProgressContainer.setVisibility(GONE);
                    Picasso.with(mContext).load(image.getUri().toString())
                            .transform(transformation).into(mImageView);
                }

                // Server images never show the delete button, while local images keep whatever
                // visibility the layout gives it.
                mDeleteButton.setVisibility(GONE);

            } else if (image.getType().equals(ImageModel.ImageType.ImageType_local)){
                // Local files load with no callback, so the overlay is hidden up front rather than
                // after the load.
                mProgressContainer.setVisibility(GONE);
                if (image.getUri() != null){
                    Picasso.with(mContext).load(image.getUri().toString())
                            .transform(transformation).into(mImageView);
                }
            }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imageView:
                break;
            case R.id.removeImage:
                // Passes the model given to the constructor, not the view, so the listener knows
                // which image to remove.
                mDeleteListener.onDeleteImageButtonClicked(mRecap);
                break;
        }

    }

    Transformation transformation = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {

            // Scales to the full screen width and keeps the aspect ratio: a 1000x500 source on a
            // 1080-pixel-wide screen gives a ratio of 0.5 and a 1080x540 result.
            int targetWidth = ((Activity)mContext).getResources().getDisplayMetrics().widthPixels;
            double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
            int targetHeight = (int) (targetWidth * aspectRatio);
            // The false argument turns off bilinear filtering for the scale.
            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
            // Picasso's Transformation contract requires recycling the input when a different
            // bitmap is returned; the returned bitmap itself must stay usable.
            if (result != source) {
                // Same bitmap is returned if sizes are the same
                source.recycle();
            }
            return result;
        }

        // Picasso caches transformed results under this key. It includes the screen width used
        // above, so a width change gives a new key.
        @Override
        public String key() {
            return "transformation" + " desiredWidth" + mContext.getResources().getDisplayMetrics().widthPixels;
        }
    };
}
