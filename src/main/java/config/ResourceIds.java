package config;

/**
 * Resource ids of the services SDK's settings.
 */
public abstract class ResourceIds {
    public static int sdkFlowType = app.R.integer.ignite_sdk_flow_type;
}
