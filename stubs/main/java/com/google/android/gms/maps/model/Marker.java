// Stand-in for Google Maps' Marker (not the real library): a marker kept in its map's list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    private final MarkerOptions options;
    private BitmapDescriptor icon;
    private boolean infoWindowShown;

    /** Made by the stand-in GoogleMap, which passes the list of markers it holds. */
    public Marker(MarkerOptions options, List<Marker> map) {
        this.map = map;
        this.options = options;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public void setIcon(BitmapDescriptor descriptor) {
        icon = descriptor;
    }

    /** One info window at a time: showing this one hides the others on the map. */
    public void showInfoWindow() {
        synchronized (map) {
            for (Marker m : map) m.infoWindowShown = false;
        }
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        infoWindowShown = false;
        synchronized (map) {
            map.remove(this);
        }
    }
}
