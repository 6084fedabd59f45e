// Stand-in for the ad service, which is not rebuilt here: it shows no ad and leaves the
// container as the layout has it.
package com.mivorio.dev802625.app908685;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdLoader {
    public static void loadAd(Activity activity, LinearLayout container) {
    }

    public static void loadAd(Activity activity, LinearLayout container, AdSettings.AdPlacements placement) {
    }
}
