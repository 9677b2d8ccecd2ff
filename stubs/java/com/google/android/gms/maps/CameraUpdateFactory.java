// Stands in for Google Maps (com.google.android.gms:play-services-maps), whose only versions on
// Maven Central are built on AndroidX, while this app uses the support library. A small stand-in:
// builds CameraUpdates.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Makes camera changes: centre and zoom, zoom only, or fit a box.
 */
public final class CameraUpdateFactory {

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    /** Width in pixels of the whole world at zoom 0 (one 256 pixel tile). */
    private static final double WORLD_PX = 256;

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom);
    }

    /**
     * Centres on the box and takes the largest zoom at which the box fits in a width x height
     * pixel area less padding on each side (Web Mercator scale, latitude span taken as is).
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        double usableWidth = Math.max(1, width - 2 * padding);
        double usableHeight = Math.max(1, height - 2 * padding);
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        double zoomX = lngSpan > 0 ? log2(usableWidth * 360 / (WORLD_PX * lngSpan)) : MAX_ZOOM;
        double zoomY = latSpan > 0 ? log2(usableHeight * 180 / (WORLD_PX * latSpan)) : MAX_ZOOM;
        float zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
        return new CameraUpdate(bounds.getCenter(), zoom);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
