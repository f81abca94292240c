// Stand-in for the Baidu location SDK's fix (not served): the members the app calls.
package com.baidu.location;

/**
 * A fix: coordinates and address parts, and its code (161 a network fix, 62 none).
 */
public class BDLocation {
    double latitude;
    double longitude;
    int locType;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }

    public String getProvince() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getDistrict() {
        return null;
    }

    public String getStreet() {
        return null;
    }

    public String getStreetNumber() {
        return null;
    }

    public String getAddrStr() {
        return null;
    }
}
