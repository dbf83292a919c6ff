/*
 * Turns one latitude/longitude pair into a street address off the main thread and hands the result
 * to an AddressCallBack on the main thread. doInBackground asks the platform Geocoder for a single
 * result, and onPostExecute passes it on together with the original coordinates.
 */
package com.quavodor.chat.modules.app_init_auth.controller;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class FetchAddressTask extends AsyncTask<Void, Integer, Address> {
    private AddressCallBack addressCallBack;
    private Context context;
    private Double latitude, longitude;

    public FetchAddressTask(Context context, Double latitude, Double longitude, AddressCallBack addressCallBack) {
        super();
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
        this.addressCallBack = addressCallBack;
    }

    @Override
    protected Address doInBackground(Void... voids) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        List<Address> addresses = null;
        try {
            // Asks for at most one address. An I/O failure, invalid coordinates or an empty result
            // all produce null.
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException ioException) {
            return null;
        } catch (IllegalArgumentException illegalArgumentException) {
            return null;
        }

        // Handle case where no address was found.
        if (addresses == null || addresses.size() == 0) {
            return null;
        } else {
            Address address = addresses.get(0);
            return address;
        }
    }

    @Override
    protected void onPostExecute(Address address) {
        super.onPostExecute(address);
        // Always called, even when the address is null, so the callback must handle a missing
        // address.
        addressCallBack.gotAddress(address, latitude, longitude);
    }

    public interface AddressCallBack {
        public void gotAddress(Address address, double latitude, double longitude);
    }
}
