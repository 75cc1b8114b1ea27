package app.resources;

/**
 * String resource ids of the services SDK.
 */
public abstract class AppResourceStrings {
    public static int missingClientIdMessage = R.string.ignite_missing_client_id;

    public static int serviceApiApkFetchUrl = R.string.ignite_service_api_apk_fetch_url;
}
