package com.welvavan.service;

/**
 * Holds the last position that {@link LocationManager} found, for the screens that send it to
 * the server.
 */
public class LocationService {

    private static final LocationService instance = new LocationService();

    private boolean ready = false;
    private double longitude;
    private double latitude;

    public static LocationService getInstance() {
        return instance;
    }

    private LocationService() {
    }

    /**
     * False until a position has been found.
     */
    public synchronized boolean isLocationReady() {
        return ready;
    }

    public synchronized double getLongitude() {
        return longitude;
    }

    public synchronized double getLatitude() {
        return latitude;
    }

    synchronized void setLocation(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.ready = true;
    }
}
