package admon.mediation;

/**
 * Resource ids of the ad views.
 */
public abstract class AdsResourceIds {
    /**
     * Fixed ids that must match the generated resource values. They are not final, so they can be
     * reassigned.
     */
    public static int closeButtonId       = 2131362063;
    public static int xButtonId           = 2131362985;
    public static int xButtonContainerId  = 2131362986;
}
