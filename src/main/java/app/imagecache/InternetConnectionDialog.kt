package app.imagecache

/** The dialog an offer screen shows while the device is offline. */
interface InternetConnectionDialog {
    fun hideConnectionDialog()
}
