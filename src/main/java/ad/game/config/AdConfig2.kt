package ad.game.config

/**
 * The screens an app-open ad may surface on, by surface index: 0 is the return from a minimised
 * app, the screen name appPause and appResume report.
 */
object AdConfig2 {
    val AD_APP_OPEN_SURFACE_SCREEN_MAP: Map<Int, String> = mapOf(
        0 to "actual_minimize"
    )

    // The UID2 operator and this app's client-side keys, per environment (placeholders).
    val AD_UID_STAGING_CONFIG: Map<String, Any?> = mapOf(
        "url" to "https://operator-integ.uid2.example",
        "subscriptionId" to "YOUR_UID2_STAGING_SUBSCRIPTION_ID",
        "publicKey" to "YOUR_UID2_STAGING_PUBLIC_KEY"
    )
    val AD_UID_PROD_CONFIG: Map<String, Any?> = mapOf(
        "url" to "https://prod.uid2.example",
        "subscriptionId" to "YOUR_UID2_SUBSCRIPTION_ID",
        "publicKey" to "YOUR_UID2_PUBLIC_KEY"
    )
}
