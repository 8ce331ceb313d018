/*
 * Stand-in for the Baidu location SDK (a location service, not served by any registry):
 * one position fix as LocationClient reports it.
 */
package com.baidu.location;

/**
 * Holds only these seven values, set once by the constructor, whereas the Baidu SDK's BDLocation
 * has setters and carries more, such as city and altitude.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final int locType;
    private final float radius;
    private final float speed;
    private final int satelliteNumber;
    private final String addrStr;

    public BDLocation(double latitude, double longitude, int locType, float radius, float speed,
            int satelliteNumber, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = locType;
        this.radius = radius;
        this.speed = speed;
        this.satelliteNumber = satelliteNumber;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }

    public float getRadius() {
        return radius;
    }

    public float getSpeed() {
        return speed;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
