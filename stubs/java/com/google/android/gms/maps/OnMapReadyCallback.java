// Stands in for Google Maps (com.google.android.gms:play-services-maps), whose only versions on
// Maven Central are built on AndroidX, while this app uses the support library. A small stand-in:
// the callback of SupportMapFragment.getMapAsync.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
