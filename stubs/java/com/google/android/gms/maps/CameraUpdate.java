// Stands in for Google Maps (com.google.android.gms:play-services-maps), whose only versions on
// Maven Central are built on AndroidX, while this app uses the support library. A small stand-in:
// a change of the camera, made by CameraUpdateFactory and applied by GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A new target and/or zoom. A null target keeps the current one; a NaN zoom keeps the current one.
 */
public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
