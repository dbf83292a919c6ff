// Stand-in for the chat SDK, which no registry serves: see README.md, "Stand-ins".
package com.applozic.mobicommons.commons.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

    /**
     * A meta-data value of the app's manifest, or null.
     */
    public static String getMetaDataValue(Context context, String key) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString(key);
        } catch (Exception e) {
            return null;
        }
    }
}
