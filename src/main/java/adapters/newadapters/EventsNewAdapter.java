/*
 * Renders events as plain list rows showing each event's name, start date with its first time
 * slot, address and an optional customer image. getCount, getItem and getView all read
 * mFilteredData. The constructor points that field at the same list object as mData, so the
 * in-place replacement done by setData changes what the list shows.
 */
package adapters.newadapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviren.pushmodels.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import models.newmodels.events.UserEvent;

public class EventsNewAdapter extends ArrayAdapter<UserEvent> {

    private Context mContext;
    private ArrayList<UserEvent> mData;
    /**
     * Refers to the same list object as mData; nothing in this class gives it a separate list.
     */
    private ArrayList<UserEvent> mFilteredData;

    public EventsNewAdapter(Context context, ArrayList<UserEvent> events) {
        // Resource id 0 is passed because getView inflates its own layout. The ArrayAdapter's
        // internal list stays empty, which is why getCount and getItem are overridden.
        super(context, 0);
        mContext = context;
        mData = events;
        mFilteredData = mData;
    }

    public void setData(ArrayList<UserEvent> events) {
        // Clears and refills the list object given to the constructor rather than swapping
        // references, so mFilteredData, which aliases it, sees the new events too.
        mData.clear();
        mData.addAll(events);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mFilteredData.size();
    }

    @Override
    public UserEvent getItem(int position) {
        return mFilteredData.get(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The context must be an Activity for this cast to succeed.
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View eventItemView = inflater.inflate(R.layout.list_item_events, parent, false);
        TextView name = (TextView) eventItemView.findViewById(R.id.eventItem_nameTextView);
        name.setText(mFilteredData.get(position).getName());
        TextView date = (TextView) eventItemView.findViewById(R.id.eventItem_dateTextView);
        // Expects each event to have at least one event time. Only the first slot is shown, as
        // start date, start time, " - ", end time.
        date.setText(mFilteredData.get(position).getStartDate() + " "
                + mFilteredData.get(position).getEventTimes().get(0).getStartTime()
                + " - " + mFilteredData.get(position).getEventTimes().get(0).getEndTime()
        );
        TextView place = (TextView) eventItemView.findViewById(R.id.eventItem_placeTextView);
        place.setText(mFilteredData.get(position).getStreetAddress() + ", "
                + mFilteredData.get(position).getLocation().getPlace() + ", "
                + mFilteredData.get(position).getState() + ", "
                + mFilteredData.get(position).getZipCode());

        ImageView imageView = (ImageView) eventItemView.findViewById(R.id.eventItem_imageView);

        // The image load is skipped for a null or empty URL, leaving the ImageView with whatever
        // the layout supplies.
        if (mFilteredData.get(position).getCustomerImageUrl() != null && mFilteredData.get(position).getCustomerImageUrl().length() > 0) {
            Picasso.with(mContext).load(mFilteredData.get(position).getCustomerImageUrl()).resize(100, 100).into(imageView);
        }

        return eventItemView;
    }

}
