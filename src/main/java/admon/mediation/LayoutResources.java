package admon.mediation;

/**
 * Layout resource id of the ad container.
 */
public abstract class LayoutResources {
    /**
     * A fixed id that must match the generated layout value. It is not final, so it can be
     * reassigned.
     */
    public static int layoutId = 2131558610;
}
