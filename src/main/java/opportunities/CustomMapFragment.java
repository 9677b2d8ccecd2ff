/*
 * A Google map fragment that, once its host activity exists and the map is ready, plots the events
 * held by NewEventsController through the shared MapController. Drawing waits for getMapAsync's
 * callback, since the GoogleMap object is not available before then.
 */
package opportunities;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.quaviren.pushmodels.controllers.new_controllers.NewEventsController;

import opportunities.controller.MapController;

public class CustomMapFragment extends SupportMapFragment {

    private MapController mapController;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mapController = MapController.getInstance();
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The event list is read at the moment the map becomes ready, so events loaded
                // after that are not drawn by this callback.
                mapController.setEventsOnMap(googleMap, NewEventsController.getInstance(getActivity()).getmEvents(),getActivity());
            }
        });
    }
}
