// Stand-in for the Oblatec audio ad SDK (io.oblatec.sdk, not served): where the ad's icon sits.
package io.oblatec.sdk;

public final class AdPosition {
    public enum IconPosition { TopLeft, TopCenter, TopRight, CenterLeft, CenterRight, BottomLeft, BottomCenter, BottomRight }

    private AdPosition() {}
}
