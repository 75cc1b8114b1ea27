package admon.mediation;

import in.mellavo.crossword.go.R;

/**
 * Resource ids of the ad views.
 */
public abstract class AdsResourceIds {
    /**
     * Non-final copies of the R.id values of the force-close button views, so they can be
     * reassigned.
     */
    public static int closeButtonId       = R.id.close_button;
    public static int xButtonId           = R.id.x_button;
    public static int xButtonContainerId  = R.id.x_button_container;
}
