package app.rtb.bidder

import app.lorvotro.BidApi
import bidding.BidListener
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.App
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.Device
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.Regulation
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.User

/**
 * One bid call and the listener that gets its result. The companion holds what every request of
 * the session shares, filled by RtbCallaNix.init and CacheInitializer.
 */
internal class BidSession(val listener: BidListener?) {
    companion object {
        var sessionID: String? = null
        var app: App? = null
        var user: User? = null
        var regulation: Regulation? = null
        var device: Device? = null
        var bidApi: BidApi? = null
    }
}
