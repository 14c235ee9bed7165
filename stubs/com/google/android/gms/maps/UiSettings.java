/* Stand-in for Google Play services' maps renderer (play-services-maps is not served with getMap()): only the members this app calls. */
package com.google.android.gms.maps;

public final class UiSettings {
    public boolean compass, tilt, zoomControls, myLocationButton, zoomGestures, scrollGestures;

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tilt = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        tilt = zoomGestures = scrollGestures = enabled;
    }
}
