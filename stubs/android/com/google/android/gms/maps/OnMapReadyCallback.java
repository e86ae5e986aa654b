// Stand-in for Google Maps' OnMapReadyCallback (the real library can't be had here): what
// SupportMapFragment.getMapAsync calls once its map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
