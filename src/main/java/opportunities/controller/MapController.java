/*
 * Places event markers on a GoogleMap and frames the camera around them, working in one of two
 * modes held in shared singleton state. Calling setEventsMapDetails stores one location, title and
 * date and switches to single-event mode, where setEventsOnMap draws only that marker and does not
 * read the event list. Otherwise setEventsOnMap builds markers from the list through addMarkers,
 * fits the camera to them, and makes a tap on an info window hand the matching event's index back
 * to the calling Activity. Because the instance is shared and singleEvent stays set until
 * setSingleEvent(false) is called, a caller must reset it before a multi-event display.
 */
package opportunities.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quaviren.pushmodels.controllers.new_controllers.NewEventsController;

import java.util.ArrayList;
import java.util.Hashtable;

import models.newmodels.events.UserEvent;

public class MapController {

    /**
     * Created eagerly, so every caller of getInstance shares the same fields, including mode and
     * markers.
     */
    private static MapController ourInstance = new MapController();

    private LatLng coordonates;
    private String eventsName, date;
    /**
     * Set to true by setEventsMapDetails; only setSingleEvent can set it back to false.
     */
    private boolean singleEvent;
    private ArrayList<Marker> mMarkers;
    /**
     * Maps a marker's id to the event it was built from, so the info-window click can recover the
     * event; replaced on each addMarkers call.
     */
    private Hashtable<String, UserEvent> mMarkersTable;


    public static MapController getInstance() {
        return ourInstance;
    }

    private MapController() {

    }

    public void setEventsMapDetails(LatLng coordonates, String eventsName, String date)
    {
        this.coordonates = coordonates;
        this.eventsName = eventsName;
        this.date = date;
        this.singleEvent = true;
    }

    /**
     * In multi-event mode events must be non-null and context must be an Activity, because the
     * click listener casts it to set a result and finish.
     */
    public void setEventsOnMap(GoogleMap map, ArrayList<UserEvent> events, final Context context)
    {
        if(singleEvent)
        {
            // With no stored coordinates nothing is drawn and the camera is not moved.
            if(coordonates!=null)
            {
                MarkerOptions markerOptions = new MarkerOptions().position(coordonates).title(eventsName);
                if(date!=null)
                    markerOptions.snippet(date);
                map.addMarker(markerOptions);
                // Jumps straight to zoom 15 on the point, then animates to zoom level 10 over 2000
                // ms, so the view ends at zoom 10.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(coordonates, 15));
                //zoom in onto location using animation
                map.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
            }
        }
        else
        {
            addMarkers(events, map);

            // Bounds are built only when at least one marker exists, since
            // LatLngBounds.Builder.build throws on an empty builder; a non-empty list can still
            // yield no markers if every event has maps disabled or sits at (0.0, 0.0).
            if(events.size()>0 && mMarkers.size()>0) {
                //zoom to show all markers
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Marker mMarker : mMarkers) {
                    builder.include(mMarker.getPosition());
                }
                LatLngBounds bounds = builder.build();


                int width = context.getResources().getDisplayMetrics().widthPixels;
                int height = context.getResources().getDisplayMetrics().heightPixels;
                int padding = 25 ; // space in pixels between the markers and the edges of the bounding box
                // Fits every marker into a viewport the size of the whole display, keeping 25 px
                // between the outermost markers and its edges.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);

                map.animateCamera(cu);
            }

            map.getUiSettings().setRotateGesturesEnabled(false);
            map.getUiSettings().setScrollGesturesEnabled(true);

            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {

                    Intent resultIntent = new Intent();
                    // The marker id leads back to its event, whose index in NewEventsController's
                    // event list is returned as the "position" extra; indexOf gives -1 if that
                    // list does not contain the event.
                    resultIntent.putExtra("position", NewEventsController.getInstance(context).getmEvents().indexOf(mMarkersTable.get(marker.getId())));
                    ((Activity)context).setResult(Activity.RESULT_OK, resultIntent);
                    ((Activity)context).finish();
                }
            });
        }
    }

    /**
     * Rebuilds mMarkers and mMarkersTable from scratch, adding a marker only for events whose
     * enableMap is 1 and whose position is not exactly (0.0, 0.0); a point such as (0.0, 12.5) is
     * still shown.
     */
    private void addMarkers(ArrayList<UserEvent> events, GoogleMap map)
    {
        String snippet;
        mMarkersTable = new Hashtable<>();
        mMarkers = new ArrayList<>();
        for(UserEvent event : events)
        {
            if(event.getEnableMap()==1) {
                //show for all days or only for one day with start and end times
                if(event.getStartDate().equals(event.getEndDate()))
                    snippet = event.getStartDate() + " " + event.getEventTimes().get(0).getStartTime() + " - " + event.getEventTimes().get(0).getEndTime();
                else
                    snippet = event.getStartDate() + " " + event.getEventTimes().get(0).getStartTime() + " - "+ event.getEndDate() + " " + event.getEventTimes().get(0).getEndTime();

                if(event.getLatitude()!=0.0 || event.getLongitude()!=0.0)
                {
                    Marker mMarker = map.addMarker(new MarkerOptions().title(event.getName()).position(getLocationInDouble(event)).snippet(snippet));
                    // Keyed by the id the map assigned, which is what onInfoWindowClick receives.
                    mMarkersTable.put(mMarker.getId(), event);
                    mMarkers.add(mMarker);
                }
            }

        }
    }

    /**
     * Wraps the event's latitude and longitude, in that order, into a LatLng.
     */
    private LatLng getLocationInDouble(UserEvent event){

        double lat = event.getLatitude();
        double lon = event.getLongitude();
        return new LatLng(lat, lon);

    }

    public LatLng getCoordonates() {
        return coordonates;
    }

    public String getEventsName() {
        return eventsName;
    }

    public String getDate() {
        return date;
    }

    public boolean isSingleEvent() {
        return singleEvent;
    }

    public void setSingleEvent(boolean singleEvent) {
        this.singleEvent = singleEvent;
    }
}
