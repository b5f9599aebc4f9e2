// Stand-in for the Google Maps library (play-services-maps), whose served versions are built on
// androidx and cannot be hosted by this app's support-library FragmentManager. Plain renderer.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
