/*
 * Static helpers that read Android's connectivity and telephony system services and return plain
 * values. isConnected reports whether Wi-Fi, mobile or the active network is connected.
 * getConnectionType turns the Wi-Fi and mobile state into one of the CONNECTION_TYPE codes. The
 * two telephony methods return the operator name and a coarse generation label. Nothing is kept
 * between calls: each call fetches its service again from the Context it is given, and only
 * isConnected accepts a null Context.
 */
package com.quavodor.chat.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.quavodor.chat.application.QuavodorApplication;

public class NetworkUtils {

    /**
     * Tries Wi-Fi, then mobile, then the active network, and stops at the first one that reports
     * connected. It returns false only when all three are null or disconnected.
     */
    public static boolean isConnected(Context context) {
        boolean result = false;
        ConnectivityManager connectivityManager;
        // A null context falls back to the QuavodorApplication singleton's application context, so
        // callers without a Context can still check; this depends on that instance already
        // existing.
        if(context==null) {
             connectivityManager = (ConnectivityManager) QuavodorApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        } else {
              connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            result = true;
        } else {
            NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileNetwork != null && mobileNetwork.isConnected()) {
                result = true;
            } else {
                // The active network is the last fallback, so a connected default network of any
                // other type also counts as connected.
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Codes returned by getConnectionType. Interface fields are implicitly public static final, so
     * the modifiers here change nothing.
     */
    public interface CONNECTION_TYPE {
        public static final int WIFI = 0;
        public static final int MOBILE = 1;
        public static final int OTHERS = 2;
    }

    /**
     * Uses isConnectedOrConnecting, so unlike isConnected a network that is still coming up
     * counts. Wi-Fi wins when both report, and OTHERS covers every remaining case, including no
     * connection at all. context must be non-null.
     */
    public static int getConnectionType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo_wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo networkInfo_mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo_wifi != null && networkInfo_wifi.isConnectedOrConnecting()) {
            return CONNECTION_TYPE.WIFI;
        } else if (networkInfo_mobile != null && networkInfo_mobile.isConnectedOrConnecting()) {
            return CONNECTION_TYPE.MOBILE;
        }
        return CONNECTION_TYPE.OTHERS;
    }

    /**
     * Returns the operator name, or null when the telephony service is missing or any exception is
     * thrown.
     */
    public static String getCarrierName(Context mcontext) {
        try {
            String carrierName;
            TelephonyManager manager = (TelephonyManager) mcontext.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                carrierName = manager.getNetworkOperatorName();
            } else {
                carrierName = null;
            }
            return carrierName;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Buckets the telephony network type into "2g", "3g" or "4g". NETWORK_TYPE_UNKNOWN and any
     * code not listed return "Notfound". A null manager or any other exception returns null
     * instead.
     */
    public static String getNetworkType(Context mcontext) {
        try {
            String networktype;
            TelephonyManager manager = (TelephonyManager) mcontext.getSystemService(Context.TELEPHONY_SERVICE);
            int nimanager = manager.getNetworkType();
            switch (nimanager) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    networktype = "2g";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    networktype = "3g";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    networktype = "4g";
                    break;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                default:
                    networktype = "Notfound";
                    break;
            }
            return networktype;
        } catch (Exception e) {
            return null;
        }

    }
}
