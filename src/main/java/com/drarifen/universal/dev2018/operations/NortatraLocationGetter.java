/*
 * Wraps LocationManager behind chained setters that choose providers and the update mode.
 * getLocation checks permission, picks the enabled providers, can first deliver the newest cached
 * fix, then registers this object for one update or continuous updates on the main looper. Every
 * fix, cached or fresh, reaches the OnLocationListener through onLocationChanged as latitude and
 * longitude. Any exception inside getLocation becomes onLocationFailed. Continuous updates stay
 * registered until stopUpdates, which uses the manager saved by the last getLocation.
 */
package com.drarifen.universal.dev2018.operations;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets the device's location from the system's LocationManager, from a Service or an Activity. It
 * may report the last known fix first, then one fresh fix, or keep reporting updates until
 * stopUpdates. A missing permission or no enabled provider is reported as a failure; it never asks
 * for permissions itself.
 */
public class NortatraLocationGetter implements LocationListener {

    public interface OnLocationListener {
        void onLocationChanged(double latitude, double longitude);

        void onLocationFailed(Exception e);
    }

    private final Context context;
    /**
     * With both flags false (the default), GPS is used, and network is added only while GPS is
     * disabled.
     */
    private boolean onlyUseGps;
    private boolean useBothNetworkAndGps;
    private boolean includeLastKnownLocation;
    private boolean includeLocationUpdater;
    /**
     * Both update thresholds default to 0, which asks providers for updates as often as they can
     * produce them.
     */
    private float distanceBetweenUpdates;
    private long timeIntervalBetweenUpdates;
    private OnLocationListener onLocationListener;
    /**
     * Stays null until getLocation runs, so an earlier stopUpdates does nothing.
     */
    private LocationManager locationManager;

    public NortatraLocationGetter(Context context) {
        this.context = context;
    }

    public NortatraLocationGetter setOnlyUseGps(boolean onlyUseGps) {
        this.onlyUseGps = onlyUseGps;
        return this;
    }

    public NortatraLocationGetter setUseBothNetworkAndGps(boolean useBothNetworkAndGps) {
        this.useBothNetworkAndGps = useBothNetworkAndGps;
        return this;
    }

    public NortatraLocationGetter setIncludeLastKnownLocation(boolean includeLastKnownLocation) {
        this.includeLastKnownLocation = includeLastKnownLocation;
        return this;
    }

    public NortatraLocationGetter setIncludeLocationUpdater(boolean includeLocationUpdater) {
        this.includeLocationUpdater = includeLocationUpdater;
        return this;
    }

    public NortatraLocationGetter setDistanceBetweenUpdates(float distanceBetweenUpdates) {
        this.distanceBetweenUpdates = distanceBetweenUpdates;
        return this;
    }

    public NortatraLocationGetter setTimeIntervalBetweenUpdates(long timeIntervalBetweenUpdates) {
        this.timeIntervalBetweenUpdates = timeIntervalBetweenUpdates;
        return this;
    }

    public NortatraLocationGetter setOnLocationListener(OnLocationListener onLocationListener) {
        this.onLocationListener = onLocationListener;
        return this;
    }

    /**
     * Reports the last known fix (when asked for), then requests a fresh one, or continuous
     * updates when the updater is included. Calling it again replaces the earlier request.
     */
    public void getLocation() {
        try {
            // Either fine or coarse permission is enough. Throwing here sends a missing permission
            // through the same catch as other failures, so callers hear it through
            // onLocationFailed rather than an exception.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("The location permission has not been granted");
            }
            // getProviders reads this manager, so it must be fetched first.
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = getProviders();
            if (providers.isEmpty()) {
                throw new IllegalStateException("No location provider is enabled");
            }
            Location lastKnown = null;
            if (includeLastKnownLocation) {
                for (String provider : providers) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    // Keeps the newest cached fix across providers. Example: a GPS fix at time
                    // 1000 and a network fix at 1500 report the network fix.
                    if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
                        lastKnown = location;
                    }
                }
                if (lastKnown != null) {
                    // This cached fix is delivered synchronously on the caller's thread, while
                    // fresh fixes arrive on the main looper.
                    onLocationChanged(lastKnown);
                }
            }
            if (includeLocationUpdater) {
                for (String provider : providers) {
                    // Every chosen provider is registered with this same listener, so with both
                    // GPS and network their fixes arrive interleaved.
                    locationManager.requestLocationUpdates(provider, timeIntervalBetweenUpdates,
                            distanceBetweenUpdates, this, Looper.getMainLooper());
                }
            } else {
                // A single update uses only the first enabled provider: GPS when it is on,
                // otherwise network.
                locationManager.requestSingleUpdate(providers.get(0), this, Looper.getMainLooper());
            }
        } catch (Exception e) {
            // When a cached fix was already delivered and the request then fails, the listener
            // gets both a fix and a failure. With no listener set, the failure is dropped.
            if (onLocationListener != null) {
                onLocationListener.onLocationFailed(e);
            }
        }
    }

    /**
     * Example: with defaults, GPS off and network on, the result is ["network"]. With onlyUseGps
     * and GPS off, it is empty, and getLocation fails.
     */
    private List<String> getProviders() {
        List<String> wanted = new ArrayList<>();
        wanted.add(LocationManager.GPS_PROVIDER);
        if (!onlyUseGps) {
            if (useBothNetworkAndGps || !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                wanted.add(LocationManager.NETWORK_PROVIDER);
            }
        }
        List<String> enabled = new ArrayList<>();
        for (String provider : wanted) {
            if (locationManager.isProviderEnabled(provider)) {
                enabled.add(provider);
            }
        }
        return enabled;
    }

    public void stopUpdates() {
        if (locationManager != null) {
            // Removes both single and continuous requests registered with this object.
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (onLocationListener != null) {
            onLocationListener.onLocationChanged(location.getLatitude(), location.getLongitude());
        }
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
}
