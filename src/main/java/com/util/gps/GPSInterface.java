package com.util.gps;

/**
 * Told by {@link GPSPresenter} each time the location switch changes.
 */
public interface GPSInterface {
    /**
     * true when the GPS or the network location provider is on, as gpsIsOpen computes it.
     */
    void gpsSwitchState(boolean gpsstate);
}
