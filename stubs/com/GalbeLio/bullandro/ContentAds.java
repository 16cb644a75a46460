/*
 * Stand-in for the ad network, which is not rebuilt here: it serves no ad and leaves the layout
 * empty.
 */
package com.GalbeLio.bullandro;

import android.app.Activity;
import android.widget.LinearLayout;

public final class ContentAds {
    private ContentAds() {
    }

    public static void addTo(Activity activity, LinearLayout layout) {
        // No ad network here: nothing is added.
    }
}
