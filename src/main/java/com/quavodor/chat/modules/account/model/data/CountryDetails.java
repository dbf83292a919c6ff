package com.quavodor.chat.modules.account.model.data;

import java.io.Serializable;

/**
 * A country of the bundled list: name, dial code such as "+91" and ISO code such as "IN".
 */
public class CountryDetails implements Serializable {
    private final String countryName;
    private final String countryDialCode;
    private final String countryCode;

    public CountryDetails(String countryName, String countryDialCode, String countryCode) {
        this.countryName = countryName;
        this.countryDialCode = countryDialCode;
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryDialCode() {
        return countryDialCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
