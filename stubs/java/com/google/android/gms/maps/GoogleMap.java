// Stands in for Google Maps (com.google.android.gms:play-services-maps), whose only versions on
// Maven Central are built on AndroidX, while this app uses the support library. A small stand-in:
// a map that keeps its markers and camera and shows them as plain text rows (no tiles).
package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Made by SupportMapFragment. The first row shows the camera; each marker gets a row with its
 * title and snippet, and tapping that row acts as a click on the marker's info window.
 */
public final class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();
    }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final TextView cameraView;
    private final LinearLayout markersView;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2f;

    GoogleMap(TextView cameraView, LinearLayout markersView) {
        this.cameraView = cameraView;
        this.markersView = markersView;
        showCamera();
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker("m" + markers.size(), options);
        markers.add(marker);
        if (markersView != null) {
            TextView row = new TextView(markersView.getContext());
            row.setTextColor(Color.BLACK);
            row.setPadding(16, 12, 16, 12);
            String text = marker.getTitle() != null ? marker.getTitle() : "";
            if (marker.getSnippet() != null) {
                text = text + "\n" + marker.getSnippet();
            }
            row.setText(text);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onInfoWindowClickListener != null) {
                        onInfoWindowClickListener.onInfoWindowClick(marker);
                    }
                }
            });
            markersView.addView(row);
        }
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            cameraZoom = update.zoom;
        }
        showCamera();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * Applies the update at once (there is nothing to animate) and then reports it finished.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    private void showCamera() {
        if (cameraView != null) {
            cameraView.setText("Map centre " + cameraTarget.latitude + ", " + cameraTarget.longitude
                    + " zoom " + cameraZoom);
        }
    }
}
