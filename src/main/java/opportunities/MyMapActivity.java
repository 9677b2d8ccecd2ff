/*
 * Reads an event's name, date and coordinates from the starting intent, primes the shared
 * MapController for either one event or the full event set, and then shows a MyCustomMapFragment.
 * The controller is primed before the fragment transaction is committed.
 */
package opportunities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.google.android.gms.maps.model.LatLng;
import com.quaviren.pushmodels.R;

import opportunities.controller.MapController;

public class MyMapActivity extends FragmentActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        double latitude = intent.getDoubleExtra("latitude",0.0);
        double longitude = intent.getDoubleExtra("longitude",0.0);
        String date = intent.getStringExtra("date");
        // Without this extra the screen assumes a single event; missing coordinates fall back to
        // 0.0, 0.0.
        boolean singleLocation = intent.getBooleanExtra("singleEvent",true);

        MyCustomMapFragment mapFragment = MyCustomMapFragment.newInstance();
        if (singleLocation) {
            MapController.getInstance().setEventsMapDetails(new LatLng(latitude,longitude),name,date);
        } else {
            MapController.getInstance().setSingleEvent(singleLocation);
        }
        // The fragment is added only on first creation: after a restart the fragment manager
        // restores the earlier fragment, and adding it again would duplicate it.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(android.support.design.R.id.container,mapFragment);
            transaction.commit();
        }
    }
}
