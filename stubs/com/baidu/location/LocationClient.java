/*
 * Stand-in for the Baidu location SDK (a location service, not served by any registry):
 * reads the device's position from Android's LocationManager (GPS for Device_Sensors, the
 * better of GPS and network otherwise), gives the address through android.location.Geocoder
 * when the option asks for it, and reports it on the main thread every scan span until stop().
 */
package com.baidu.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports whatever fix Android last cached, in Android's own coordinates with Geocoder addresses,
 * whereas the Baidu SDK makes its own fix and converts it to the option's coordinate type.
 */
public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable scan = new Runnable() {
        public void run() {
            if (!started) {
                return;
            }
            report();
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(scan);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(scan);
    }

    public boolean isStarted() {
        return started;
    }

    /** Asks for a fix now, besides the scan span's. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.post(new Runnable() {
            public void run() {
                if (started) {
                    report();
                }
            }
        });
        return 0;
    }

    private void report() {
        BDLocation location = readLocation();
        // When no fix is cached, no listener is called at all, whereas the Baidu SDK still calls
        // onReceiveLocation with an error location type.
        if (location == null) {
            return;
        }
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    @SuppressLint("MissingPermission")
    private BDLocation readLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (option.locationMode != LocationClientOption.LocationMode.Device_Sensors) {
            Location network = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (best == null || (network != null && network.getAccuracy() < best.getAccuracy())) {
                best = network;
            }
        }
        if (best == null) {
            return null;
        }
        boolean gps = LocationManager.GPS_PROVIDER.equals(best.getProvider());
        int satellites = best.getExtras() == null ? 0 : best.getExtras().getInt("satellites");
        return new BDLocation(best.getLatitude(), best.getLongitude(),
                gps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation, best.getAccuracy(),
                best.getSpeed(), satellites, option.isNeedAddress ? address(best) : null);
    }

    private String address(Location location) {
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(),
                    location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address address = addresses.get(0);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                sb.append(address.getAddressLine(i));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
