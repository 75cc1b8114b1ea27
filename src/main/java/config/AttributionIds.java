package config;

/**
 * Resource ids of the services SDK's attribution settings.
 */
public abstract class AttributionIds {
    public static int attributionRequired = app.R.bool.ignite_attribution_required;
}
