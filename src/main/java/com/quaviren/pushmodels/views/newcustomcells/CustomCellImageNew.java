/*
 * Builds a list cell for one EventImage by inflating the cell layout into itself. It loads the
 * image URL with Picasso through a transformation that scales the picture to the screen width, and
 * hides the progress overlay when loading ends either way. A tap on the image opens a
 * PictureDialogNew for it; a tap on the remove button passes the image to the OnDeleteImageClicked
 * listener.
 */
package com.quaviren.pushmodels.views.newcustomcells;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quaviren.pushmodels.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import models.newmodels.events.EventImage;

import utils.ImageViewCustom;

import customviews.newviewsutil.PictureDialogNew;

public class CustomCellImageNew extends LinearLayout implements View.OnClickListener {
	Context mContext;
	ImageView mDeleteButton;
	ImageViewCustom mImageView;
	RelativeLayout mProgressContainer;
	EventImage mRecap;
	OnDeleteImageClicked mDeleteListener;

	/**
	 * Scales each loaded bitmap to the full screen width and keeps its aspect ratio. On a 1080 px
	 * wide screen, an 800x600 source has a ratio of 0.75 and becomes a 1080x810 bitmap.
	 */
	Transformation transformation = new Transformation() {
		@Override public Bitmap transform(Bitmap source) {
			 // Assumes mContext is an Activity; the cast throws otherwise.
			 int screenwidth = ((Activity) mContext).getResources().getDisplayMetrics().widthPixels;
			 int targetWidth = screenwidth;
			double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
			 int targetHeight = (int) (targetWidth * aspectRatio);
			 Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
			if (result != source) {
				 // Same bitmap is returned if sizes are the same
				 source.recycle();
			}
			return result;
		}

		@Override public String key() {
			// Picasso caches transformed results by this key, so including the width keeps a
			// bitmap scaled for one width from being reused at another.
			return "transformation desiredWidth" + mContext.getResources().getDisplayMetrics().widthPixels;
		}
	};

	public CustomCellImageNew(Context context, EventImage recap, OnDeleteImageClicked deleteListener) {
		super(context);
		mRecap = recap;
		mDeleteListener = deleteListener;
		mContext = context;
		// The layout must be inflated before setContent, which uses the views found here.
		setLayoutElements(context);
		setContent(recap);
	}

	private void setLayoutElements(Context ct) {
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) ct.getSystemService(infService);
		li.inflate(R.layout.custom_cell_image, this);
		mImageView = (ImageViewCustom) findViewById(R.id.imageView);
		mDeleteButton = (ImageView) findViewById(R.id.removeImage);
		mProgressContainer = (RelativeLayout) findViewById(R.id.progressContainer);
		mDeleteButton.setOnClickListener(this);
		mImageView.setOnClickListener(this);
	};

	private void setContent(EventImage recap) {

		// The progress overlay is hidden when a load finishes. With a null URL it stays visible.
		mProgressContainer.setVisibility(View.VISIBLE);
		if (recap.getImageUrl() != null) {
			Picasso.with(mContext).load(recap.getImageUrl()).transform(transformation)
			.into(mImageView,  new com.squareup.picasso.Callback() {
				
				@Override
				public void onSuccess() {
					mProgressContainer.setVisibility(View.GONE);
					
				}
				
				@Override
				public void onError() {
					mProgressContainer.setVisibility(View.GONE);
				}
			});
		}
		// The remove button is hidden for every cell here, whatever the image.
		mDeleteButton.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView:

			PictureDialogNew fr = new PictureDialogNew(mContext, mRecap);

			break;
		case R.id.removeImage:
			mDeleteListener.onDeleteImageButtonClicked(mRecap);
			break;

		default:
			break;
		}

	}

	public interface OnDeleteImageClicked {
		public void onDeleteImageButtonClicked(EventImage recap);
	}
}
