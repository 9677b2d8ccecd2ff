/*
 * Feeds a grid of image cells plus one trailing add cell, capped at eight cells in all. Each image
 * cell shows a red marker while its image is not uploaded, and loads through Picasso from either a
 * local file or a server path. Tapping the add cell calls the registered listener, which picks the
 * receipt or photo method from the constructor flag. Tapping an image opens a PictureDialog whose
 * delete callback removes that index from the shared list and refreshes the grid. Count, lookup,
 * rendering and clicks all read this one images list, so its size decides which position is the
 * add cell.
 */
package adapters.newadapters;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quaviren.pushmodels.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import models.newmodels.events.EventImage;

import customviews.PictureDialog;
import networkUtils.ServerRequest;

public class PhotoGridAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final Context mContext;
	private ArrayList<EventImage> images;
	private IPhotoClickListener addPhotoClickedListener;
	
	private final boolean mIsReceiptAdapter;

	public ArrayList<EventImage> getImages() {
		return images;
	}

	public PhotoGridAdapter(final Context context, boolean isReceiptAdapter) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		images = new ArrayList<EventImage>();
		mIsReceiptAdapter = isReceiptAdapter;
	}

	public void addImage(final EventImage url) {
		images.add(url);
		notifyDataSetChanged();
	}
	
	public void setImages(final ArrayList<EventImage> images) {
		// Copies the argument, so later changes to the caller's list do not reach the grid.
		this.images = new ArrayList<EventImage>(images);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Below eight images one extra cell is the add cell, so 3 images give 4 cells. At 8 or
		// more the count stays 8, so no add cell appears and images past index 7 are not shown.
		if (images.size() < 8) {
			return images.size() + 1;
		}
		return 8;
	}

	@Override
	public EventImage getItem(final int position) {
		// Positions past the last image, such as the add cell, return null.
		if (position > images.size() - 1) {
			return null;
		}
		return images.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		convertView = inflater.inflate(R.layout.photo_grid_element, null);

		final ImageView imageView = (ImageView) convertView.findViewById(R.id.photo_image_view);
		final ImageView redX = (ImageView) convertView.findViewById(R.id.photo_red_x);

		// With 3 images, position 3 is the add cell.
		if (position == images.size()) {
			// ADD PHOTO IMAGEVIEW
			imageView.setImageResource(R.drawable.add_image_container);
		} else {
			if (!images.get(position).isUploaded()) {
				redX.setVisibility(View.VISIBLE);
			} else {
				redX.setVisibility(View.GONE);
			}
			// Internal images keep a local file path in getImageUrl; others hold a path appended
			// to the server's image base URL.
			if (images.get(position).isInternal()) {
				Picasso.with(mContext)
						.load(new File(images.get(position).getImageUrl()))
						.fit().centerCrop().into(imageView);
			} else { // LOAD FROM THE SERVER
				Picasso.with(mContext)
						.load(ServerRequest.onApiHost(ServerRequest.IMAGE_BASE_URL)+images.get(position).getImageUrl())
						.fit().centerCrop().into(imageView, new Callback() {
							
							@Override
							public void onSuccess() {
							}
							
							@Override
							public void onError() {
							}
						});
			}
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (position == images.size()) { // adding a new photo
					if (addPhotoClickedListener != null) {
						if (mIsReceiptAdapter) {
							addPhotoClickedListener.onAddReceiptClicked();
						} else {
							addPhotoClickedListener.onAddPhotoClicked();
						}
					}
				} else {
					showBigPictureDialog(position);
				}
			}
		});

		return convertView;
	}

	private void showBigPictureDialog(final int position) {

		new PictureDialog(mContext, 
		getItem(position), position, new PictureDialog.IPhotoDelete() {

			@Override
			public void onPhotoDeleted(final int position) {
				// Removes by the index the dialog reports, then refreshes so the count and the add
				// cell follow the shorter list.
				images.remove(position);
				new AlertDialog.Builder(mContext)
				.setTitle("Success")
				.setMessage("Photo successfully deleted")
				.setPositiveButton("OK", null).create().show();
				notifyDataSetChanged();
			}

			@Override
			public void onError(final String error) {
				new AlertDialog.Builder(mContext)
				.setTitle("Error")
				.setMessage(error)
				.setPositiveButton("OK", null).create().show();
			}
		});
	}

	public void setAddPhotoClickedListener(final IPhotoClickListener addPhotoClickedListener) {
		this.addPhotoClickedListener = addPhotoClickedListener;
	}
	
	public IPhotoClickListener getPhotoClickListener() {
		return addPhotoClickedListener;
	}

	public interface IPhotoClickListener {

		void onAddPhotoClicked();
		
		void onAddReceiptClicked();
	}
}
