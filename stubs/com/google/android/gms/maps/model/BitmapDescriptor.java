/* Stand-in for Google Play services' maps renderer (play-services-maps is not served with getMap()): only the members this app calls. */
package com.google.android.gms.maps.model;

/** The default marker of one hue. */
public final class BitmapDescriptor {
    public final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
