// Stand-in for Google Maps' UiSettings (not the real library): keeps the switches.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean compass;
    private boolean zoomControls;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }
}
