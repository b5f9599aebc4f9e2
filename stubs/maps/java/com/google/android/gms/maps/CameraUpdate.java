// Stand-in for the Google Maps library (play-services-maps), whose served versions are built on
// androidx and cannot be hosted by this app's support-library FragmentManager. Plain renderer.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move: a new centre (null keeps the centre) and a zoom level. */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
