/* Stand-in for Google Play services' maps renderer (play-services-maps is not served with getMap()): only the members this app calls. */
package com.google.android.gms.maps.model;

public final class Circle {
    public final LatLng center;
    public final int strokeColor;
    public final float strokeWidth;
    public double radius;

    public Circle(CircleOptions options) {
        center = options.center;
        strokeColor = options.strokeColor;
        strokeWidth = options.strokeWidth;
        radius = options.radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }
}
