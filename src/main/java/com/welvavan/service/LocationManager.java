package com.welvavan.service;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.welvavan.logger.Logger;

/**
 * Finds the device position with android.location and hands it to {@link LocationService}. It
 * uses the last known position of the enabled providers and, with the fine permission, asks the
 * GPS provider for one fresh fix. Nothing is asked over the network. Without a location
 * permission it does nothing.
 */
public class LocationManager {

    private static final String TAG = "LocationManager";

    private static final LocationManager instance = new LocationManager();

    private Context context;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            store(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static LocationManager getInstance() {
        return instance;
    }

    private LocationManager() {
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void startLocation() {
        boolean fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!fine && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Logger.i(TAG, "no location permission");
            return;
        }
        android.location.LocationManager lm =
                (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return;
        }
        // The newest of the last known positions is used at once.
        Location best = null;
        for (String provider : lm.getProviders(true)) {
            Location location = lm.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        store(best);
        // The GPS provider needs the fine permission.
        if (fine && lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            lm.requestSingleUpdate(android.location.LocationManager.GPS_PROVIDER, listener, Looper.getMainLooper());
        }
    }

    private void store(Location location) {
        if (location != null) {
            LocationService.getInstance().setLocation(location.getLongitude(), location.getLatitude());
        }
    }
}
