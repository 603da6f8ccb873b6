// Stand-in for Google Maps' PolylineOptions (not the real library): the points of a line.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<LatLng>();

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    /** Nothing is drawn, so width, colour and geodesic are not kept. */
    public PolylineOptions width(float w) {
        return this;
    }

    public PolylineOptions color(int c) {
        return this;
    }

    public PolylineOptions geodesic(boolean g) {
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
