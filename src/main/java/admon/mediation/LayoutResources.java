package admon.mediation;

import in.mellavo.crossword.go.R;

/**
 * Layout resource id of the ad container.
 */
public abstract class LayoutResources {
    /**
     * A non-final copy of the R.layout value of the force-close X button, so it can be
     * reassigned.
     */
    public static int layoutId = R.layout.ad_x_button;
}
