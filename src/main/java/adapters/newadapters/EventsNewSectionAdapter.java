/*
 * Shows events in three fixed sections (today, upcoming and past) for a sectioned list built on
 * SectionAdapter. setData copies the given events, and createEventsByTimeMap sorts them into lists
 * keyed 0, 1 and 2, which numberOfRows, getRowItem and getRowView then read. An empty section
 * still reports one row, so a placeholder text row is drawn for it. Tapping an event row reports
 * that event's index in the shared NewEventsController list to the registered
 * IEventDetailsListener.
 */
package adapters.newadapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.controllers.new_controllers.NewEventsController;
import com.squareup.picasso.Picasso;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import models.newmodels.events.UserEvent;

import opportunities.modeltests.SectionAdapter;

public class EventsNewSectionAdapter extends SectionAdapter {

    private Context mContext;
    private ArrayList<UserEvent> mData;
    private ArrayList<UserEvent> mFilteredData;
    /**
     * Shared controller instance, used only to turn a tapped event into its index in the
     * controller's own event list.
     */
    private NewEventsController eventsController;
    private IEventDetailsListener mEventSelectedListener;

    /**
     * Keys 0, 1 and 2 hold today's, upcoming and past events; a new map is built on every
     * createEventsByTimeMap call.
     */
    private Map<Integer, ArrayList<UserEvent>> eventsByTimeMap;

    public EventsNewSectionAdapter(Context context) {
        mContext = context;
        eventsController = NewEventsController.getInstance(context);
        mData = new ArrayList<>();
        mFilteredData = new ArrayList<>();
        // Builds the map even with no data, so the three sections, each with its placeholder row,
        // exist from the start.
        createEventsByTimeMap();
    }

    public void setData(ArrayList<UserEvent> events) {
        // Copies are taken, so later changes to the caller's list reach the adapter only through
        // another setData call.
        mData = new ArrayList<>(events);
        mFilteredData = new ArrayList<>(events);
        createEventsByTimeMap();
    }

    @Override
    public int numberOfSections() {
        // Always 3, as createEventsByTimeMap puts exactly three keys into the map.
        return eventsByTimeMap.size();
    }

    @Override
    public int numberOfRows(int section) {
        // This check only logs; the returned count is decided below.
        if (eventsByTimeMap == null || eventsByTimeMap.get(section) == null || section < 0) {
            Log.d("null", "null");
        }
        // A missing or empty section reports one row for the placeholder text drawn by getRowView;
        // otherwise the count is the event count, e.g. 4 upcoming events give 4 rows in section 1.
        if (eventsByTimeMap.get(section) != null) {
            if (eventsByTimeMap.get(section).size() == 0) {
                return 1;
            }
            return eventsByTimeMap.get(section).size();
        }
        return 1;
    }

    @Override
    public boolean hasSectionHeaderView(int section) {
        return true;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_custom_list_header, null);
        }

        final TextView textView = (TextView) convertView.findViewById(R.id.header_text_view);

        // Titles follow the fixed section keys put in createEventsByTimeMap.
        if (section == 0) {
            textView.setText("TODAY'S EVENTS");
        } else if (section == 1) {
            textView.setText("UPCOMING EVENTS");
        } else if (section == 2) {
            textView.setText("PAST EVENTS");
        }

        return convertView;
    }

    @Override
    public View getRowView(final int section, final int row, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // An empty section gets a text row instead of an event row; the same text is used
        // whichever section is empty.
        if (eventsByTimeMap.get(section) == null || eventsByTimeMap.get(section).size() == 0) {
            convertView = inflater.inflate(R.layout.layout_custom_text_view, null);
            TextView textView = (TextView) convertView.findViewById(R.id.custom_text_view);
            textView.setText("No events today");
            return convertView;
        }

        convertView = inflater.inflate(R.layout.list_item_events, parent, false);

        TextView name = (TextView) convertView.findViewById(R.id.eventItem_nameTextView);
        TextView date = (TextView) convertView.findViewById(R.id.eventItem_dateTextView);
        TextView place = (TextView) convertView.findViewById(R.id.eventItem_placeTextView);
        TextView rate = (TextView) convertView.findViewById(R.id.eventItem_rateTextView);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.eventItem_imageView);

        // Only reached for a non-empty section, so the row index refers to a real event.
        UserEvent event = getRowItem(section, row);

        name.setText(event.getName());
        date.setText(getEventTime(event));
        place.setText(event.getAddress());
        rate.setText("Rate: " + event.getEventRate());

        // With a URL, the bundled event image stands in while the customer image loads at 100x100.
        if (event.getCustomerImageUrl() != null && event.getCustomerImageUrl().length() > 0) {
            String imageURL = event.getCustomerImageUrl();
            Picasso.with(mContext).load(imageURL).resize(100, 100)
                    .placeholder(R.drawable.event_image_small).into(imageView);
        } else {
            // The default image is requested when there is no URL.
            Picasso.with(mContext).load(R.drawable.event_image_small).resize(100, 100).into(imageView);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until setmEventSelectedListener has been called.
                if (mEventSelectedListener != null) {
                    int position = getGlobalEventPosition(row, section);
                    mEventSelectedListener.onEventSelected(position);
                }
            }
        });

        return convertView;
    }

    private int getGlobalEventPosition(int row, int section) {
        // indexOf matches by equals, so the result is the first equal event in the controller's
        // list, or -1 when that list does not hold it.
        UserEvent selectedEvent = getRowItem(section, row);
        int position = eventsController.getmEvents().indexOf(selectedEvent);
        return position;
    }

    @Override
    public UserEvent getRowItem(int section, int row) {
        // Throws if section is outside 0 to 2 or row is past the section's end; getRowView calls
        // it only after ruling out an empty section.
        return eventsByTimeMap.get(section).get(row);
    }

    private void createEventsByTimeMap() {
        eventsByTimeMap = new HashMap<>();

        ArrayList<UserEvent> todayList = new ArrayList<>();
        ArrayList<UserEvent> upcomingList = new ArrayList<>();
        ArrayList<UserEvent> pastList = new ArrayList<>();

        if (mFilteredData != null) {

            for (UserEvent event : mFilteredData) {

                // isToday is checked first, so an event that is both today and past goes to today;
                // anything neither today nor past counts as upcoming.
                if (event.isToday()) {
                    todayList.add(event);
                } else if (event.isPast()) {
                    pastList.add(event);
                } else {
                    upcomingList.add(event);
                }
            }

        }

        eventsByTimeMap.put(0, todayList);
        eventsByTimeMap.put(1, upcomingList);
        eventsByTimeMap.put(2, pastList);

        // Signals a redraw after every rebuild, including the one run by the constructor.
        notifyDataSetChanged();

    }

    public void setmEventSelectedListener(IEventDetailsListener mEventSelectedListener) {
        this.mEventSelectedListener = mEventSelectedListener;
    }

    public interface IEventDetailsListener {
        /**
         * position is the index in the controller's event list, not the row within a section.
         */
        void onEventSelected(int position);
    }

    private synchronized boolean existsFile(String URLName) {
        boolean exists = false;
        try {
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection con =
                    (HttpURLConnection) new URL(URLName).openConnection();
            con.setRequestMethod("HEAD");
            exists = (con.getResponseCode() == HttpURLConnection.HTTP_OK);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exists;
    }

    private String getEventTime(UserEvent event) {
        // Returns an empty string when there is no start date or no event time.
        if (event.getStartDate() != null && !event.getEventTimes().isEmpty()) {
            String date = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US).format(event.getStartDate());
            String startTime = event.getEventTimes().get(0).getStartTime();
            String endTime = event.getEventTimes().get(0).getEndTime();

            // Times are expected as three colon-separated parts with the meridian after the
            // seconds, e.g. "09:30:00 AM" splits into "09", "30" and "00 AM".
            String[] start = startTime.split(":");
            String[] end = endTime.split(":");

            // The meridian is the word after the seconds: "00 AM" split on the space gives "AM".
            String startMeridian = start[2].split(" ")[1];
            String endMeridian = end[2].split(" ")[1];


            // Seconds are dropped: "09" and "30" give "09:30".
            startTime = start[0] + ":" + start[1];
            endTime = end[0] + ":" + end[1];

            // Result is the medium US-formatted date followed by, e.g., "09:30 AM-11:00 AM".
            String dateHour = date + " " + startTime + " " + startMeridian + "-" + endTime + " " + endMeridian;

            return dateHour;
        }

        return "";
    }

}
