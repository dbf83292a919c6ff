/*
 * Carries the country answer of an IP lookup as AppData. Every field is text, even the id and the
 * active flag. Only the country code has a getter, so the other values are written but not read
 * through this class.
 */
package com.quavodor.chat.modules.account.model.data;

import com.quavodor.chat.application.model.data.AppData;

/**
 * The country the server places the device's IP address in.
 */
public class CountryData extends AppData {
    private String ipAddress;
    private String countryId;
    private String countryName;
    private String countryCode;
    /**
     * Kept as the server's text, not as a boolean.
     */
    private String isActive;
    private String geoIpId;

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public void setGeoIpId(String geoIpId) {
        this.geoIpId = geoIpId;
    }
}
