package com.quavodor.chat.modules.user.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Helpers of the profile screens.
 */
public class ProfileUtils {

    public static void removeActivityTitle(Activity activity) {
        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    /**
     * A small untitled dialog with a spinner, for waiting on the server.
     */
    public static Dialog createDialog(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * The colour with each channel scaled by the factor, e.g. 0.9 for a slightly darker shade.
     */
    public static int darker(int color, double factor) {
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * factor),
                (int) (Color.green(color) * factor), (int) (Color.blue(color) * factor));
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens a school screen with the school's location and the screen the flow started from.
     */
    public static void launchActivity(Activity activity, Class<?> activityClass, String country, String state,
                                      String city, String countryId, String stateId, String cityId,
                                      String parentActivity) {
        Intent intent = new Intent(activity, activityClass);
        intent.putExtra("school_country_address_name", country);
        intent.putExtra("school_state_address_name", state);
        intent.putExtra("school_city_address_name", city);
        intent.putExtra("school_country_address_id", countryId);
        intent.putExtra("school_state_address_id", stateId);
        intent.putExtra("school_city_address_id", cityId);
        if (parentActivity != null) {
            intent.putExtra("parentActivity", parentActivity);
        }
        activity.startActivity(intent);
    }
}
