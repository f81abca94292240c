/*
 * A plain holder for a device location: its coordinates and address parts as strings, and whether
 * the fix is new.
 */
package com.calroza.booksapp.model;

/**
 * A place of the device; fresh is false for the one saved from an earlier fix.
 */
public class LocationInfo {
    public String latitude;
    public String longitude;
    public String province;
    public String city;
    public String street;
    public String streetNumber;
    public String district;
    public String address;
    public boolean fresh;

    /**
     * Copies each argument into the field of the same name. The coordinates stay strings as
     * passed, with no parsing or checks.
     */
    public LocationInfo(String latitude, String longitude, String province, String city, String street, String streetNumber,
                        String district, String address, boolean fresh) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
        this.street = street;
        this.streetNumber = streetNumber;
        this.district = district;
        this.address = address;
        this.fresh = fresh;
    }
}
