package app.resources

/** Ids the SDK's views are found by. */
object AdConstants {
    @JvmField
    val HYPR_MX_LAYOUT_ID: Int = R.id.hyprmx_layout
}
