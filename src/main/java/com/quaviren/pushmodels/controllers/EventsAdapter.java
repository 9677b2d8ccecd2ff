/*
 * Turns a list of event entries into list rows, inflating one of two layouts per position. An
 * event row shows the name, the date with a time range, the address and a remote image; a
 * separator row shows a group label. Count and item lookups read the filtered list, and the
 * constructor points that at the same list object as the unfiltered one, so edits made through
 * setData show up in both.
 */
package com.quaviren.pushmodels.controllers;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviren.pushmodels.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import models.EventTimeModel;
import models.EventsModel;

public class EventsAdapter extends ArrayAdapter<EventsModel> {

	private Context mContext;
	private ArrayList<EventsModel> mData;
	private ArrayList<EventsModel> mFilteredData;
	
	public EventsAdapter(Context context, ArrayList<EventsModel> data) {
		// Passes no resource id and no list to the base adapter; the count and items come from the
		// overrides below instead.
		super(context, 0);
		mContext = context;
		mData = data;
		mFilteredData = data;
	}

	/**
	 * Replaces the contents in place rather than swapping the reference, so the filtered
	 * reference, which shares this list, holds the new items before the refresh.
	 */
	public void setData(ArrayList<EventsModel> data) {
		mData.clear();
		mData.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mFilteredData.size();
	}

	@Override
	public EventsModel getItem(int position) {
		return mFilteredData.get(position);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		View v;
		// The layout is chosen per row from the item type, and a new view is inflated on each
		// call.
		switch (mFilteredData.get(position).getmItemType()) {
		case Item:
			// Inflating needs an Activity context, so the adapter must be built with one. The date
			// line uses only the first entry of the event's time list.
			v = ((Activity) mContext).getLayoutInflater().inflate(R.layout.list_item_events, parent, false);
			((TextView) v.findViewById(R.id.eventItem_nameTextView)).setText(mFilteredData.get(position).ue_name());
			((TextView) v.findViewById(R.id.eventItem_dateTextView)).setText(mFilteredData.get(position).ue_start_date() + " " + ((EventTimeModel) mFilteredData.get(position).getEventTimes().get(0)).ed_start_time() + " - " + ((EventTimeModel) mFilteredData.get(position).getEventTimes().get(0)).ed_end_time());
			((TextView) v.findViewById(R.id.eventItem_placeTextView)).setText(mFilteredData.get(position).ue_street_address() + ", " +  mFilteredData.get(position).getLocation().place() + ", " + mFilteredData.get(position).getLocation().state() + ", " + mFilteredData.get(position).ue_zipcode());
			ImageView eventImageView = ((ImageView) v.findViewById(R.id.eventItem_imageView));
			String imageURL = mFilteredData.get(position).customer_image_url();

			if (imageURL != null && imageURL.length() > 0) {
				// Picasso fetches the image in the background and scales it to 100 by 100 pixels
				// before showing it; a null or empty URL leaves the layout's default image.
				Picasso.with(mContext).load(imageURL).resize(100, 100).into(eventImageView);
			}
			break;

		case Separator:
			v = ((Activity) mContext).getLayoutInflater().inflate(R.layout.custom_list_separator, parent, false);
			ImageView separatorImageView = ((ImageView) v.findViewById(R.id.separator_imageView));
			// The first row keeps the separator image from the layout; separators further down get
			// the upcoming-event drawable.
			if (position != 0) {
				separatorImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.upcoming_event_group));
			}

			((TextView) v.findViewById(R.id.separator_textView)).setText(mFilteredData.get(position).getmSeparatorName());
			break;
		default:
			// Item types other than the two above produce a blank view.
			v= new View(mContext);
			break;
		}
		
        return v;

	}

}
