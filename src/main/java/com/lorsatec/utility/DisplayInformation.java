package com.lorsatec.utility;

import android.content.Context;

/**
 * Screen size of the device.
 */
public class DisplayInformation {

    /**
     * Reads the current display metrics, so the value follows the present orientation.
     */
    public static int getHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
