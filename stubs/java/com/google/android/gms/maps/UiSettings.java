// Stands in for Google Maps (com.google.android.gms:play-services-maps), whose only versions on
// Maven Central are built on AndroidX, while this app uses the support library. A small stand-in:
// the gesture switches of a map.
package com.google.android.gms.maps;

/**
 * Which gestures the map accepts. The stand-in map has no gestures, so the switches change nothing.
 */
public final class UiSettings {

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }
}
