// Stand-in for the ad service's id lookup: no ad service is configured, so the id is 0.
package com.mivorio.dev802625.app908685;

import android.content.Context;

public class AdIdProvider {
    public static int getId(Context context) {
        return 0;
    }
}
