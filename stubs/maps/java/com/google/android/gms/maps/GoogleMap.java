// Stand-in for the Google Maps library (play-services-maps), whose served versions are built on
// androidx and cannot be hosted by this app's support-library FragmentManager. Plain renderer.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the camera and the markers, and draws them as text: one line for the camera, then one
 * line per marker (title and position) in the marker's hue.
 */
public final class GoogleMap {
    public interface CancelableCallback {
        void onFinish();
    }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2;
    private boolean myLocationEnabled;
    private TextView view;

    GoogleMap() {
    }

    void setView(TextView view) {
        this.view = view;
        draw();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        draw();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null)
            cameraTarget = update.target;
        cameraZoom = update.zoom;
        draw();
    }

    /** Moves at once; the duration has no meaning for a text map. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null)
            callback.onFinish();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this::draw);
        markers.add(marker);
        draw();
        return marker;
    }

    public void clear() {
        markers.clear();
        draw();
    }

    private void draw() {
        if (view == null)
            return;
        SpannableStringBuilder text = new SpannableStringBuilder("Map " + cameraTarget + " zoom " + cameraZoom
                + (myLocationEnabled ? ", my location on" : "")
                + (uiSettings.myLocationButtonEnabled ? ", my location button" : ""));
        for (Marker marker : markers) {
            int start = text.length();
            text.append("\n\u25CF ").append(marker.getTitle()).append(" ").append(String.valueOf(marker.getPosition()))
                    .append(marker.isInfoWindowShown() ? " (info shown)" : "");
            float hue = marker.getIcon() == null ? 0 : marker.getIcon().hue;
            text.setSpan(new ForegroundColorSpan(Color.HSVToColor(new float[]{hue, 1, 0.8f})), start,
                    text.length(), 0);
        }
        view.setText(text);
    }
}
