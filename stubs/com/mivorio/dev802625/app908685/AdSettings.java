// Stand-in for the ad service's settings: only the placement that the screens name.
package com.mivorio.dev802625.app908685;

public class AdSettings {
    public enum AdPlacements {
        CONTENT
    }
}
