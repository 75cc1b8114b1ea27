package app.tracking.events

import android.os.Parcel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tech.jalvalor.cracklertbsdk.FakeAdServer
import tech.jalvalor.cracklertbsdk.vast.VastAd

@RunWith(RobolectricTestRunner::class)
class VastParserTest {
    private fun inline(skipoffset: String?, extra: String = "") = """<VAST version="4.0"><Ad id="a"><InLine>
        <AdSystem>S</AdSystem><AdTitle>T</AdTitle><Error><![CDATA[https://t.example/inline-error]]></Error>
        <Creatives><Creative><Linear${if (skipoffset != null) " skipoffset=\"$skipoffset\"" else ""}>
        <Duration>00:00:30</Duration>
        <TrackingEvents><Tracking event="start"><![CDATA[https://t.example/start]]></Tracking></TrackingEvents>
        <MediaFiles>
        <MediaFile type="video/mp4" minBitrate="500" maxBitrate="1001" width="640" height="360"><![CDATA[https://m.example/a.mp4]]></MediaFile>
        </MediaFiles>
        <Icons><Icon program="AdChoices" width="20" height="16" xPosition="right" yPosition="top">
        <StaticResource creativeType="image/png"><![CDATA[https://m.example/icon.png]]></StaticResource>
        <IconClickThrough><![CDATA[https://adchoices.example]]></IconClickThrough></Icon></Icons>
        </Linear></Creative>
        <Creative><CompanionAds><Companion id="c" width="320" height="480">
        <StaticResource creativeType="image/jpeg"><![CDATA[https://m.example/end.jpg]]></StaticResource>
        <CompanionClickThrough><![CDATA[https://advertiser.example]]></CompanionClickThrough>
        </Companion></CompanionAds></Creative></Creatives>$extra</InLine></Ad></VAST>"""

    private fun wrapper(next: String, n: Int) = """<VAST version="4.0"><Ad id="w$n"><Wrapper><AdSystem>W</AdSystem>
        <VASTAdTagURI><![CDATA[$next]]></VASTAdTagURI><Error><![CDATA[https://t.example/error-$n]]></Error>
        <Creatives><Creative><Linear><TrackingEvents>
        <Tracking event="start"><![CDATA[https://t.example/start-$n]]></Tracking>
        </TrackingEvents></Linear></Creative></Creatives></Wrapper></Ad></VAST>"""

    private fun skipOf(skipoffset: String?, default: Int) =
        runBlocking { VastParser(default, inline(skipoffset)).fetchWrappedAd() }!!.linear!!.skipOffset

    @Test
    fun skipOffsetReadsPercentTimeOrFallsBackToTheDefault() {
        assertEquals(7, skipOf("25%", 5))
        assertEquals(5, skipOf("00:00:05.500", 30))
        // No skipoffset: the default, but never past the duration.
        assertEquals(5, skipOf(null, 5))
        assertEquals(30, skipOf(null, 45))
        // An unreadable skipoffset leaves the default as it is.
        assertEquals(45, skipOf("soon", 45))
    }

    @Test
    fun inlineAdKeepsItsMediaIconAndEndCardAndSurvivesTheParcel() {
        val ad = runBlocking { VastParser(5, inline(null)).fetchWrappedAd() }!!
        val media = ad.linear!!.mediaFiles.single()
        assertEquals(listOf("video/mp4", 750, "https://m.example/a.mp4"), listOf(media.type, media.bitrate, media.url))
        assertEquals("https://m.example/icon.png", ad.icons.single().staticResourceUrl)
        assertEquals("https://m.example/end.jpg", ad.companionAds.first().staticResourceUrl)

        val parcel = Parcel.obtain()
        parcel.writeParcelable(ad, 0)
        parcel.setDataPosition(0)
        @Suppress("DEPRECATION")
        val back = parcel.readParcelable<VastAd>(VastAd::class.java.classLoader)!!
        parcel.recycle()
        assertEquals(ad, back)
    }

    @Test
    fun wrappersMergeTheirTrackersAndStopAfterFive() {
        FakeAdServer().use { server ->
            server.vast["inline"] = inline(null)
            server.vast["w2"] = wrapper("${server.base}/vast/inline", 2)
            val two = runBlocking { VastParser(5, wrapper("${server.base}/vast/w2", 1)).fetchWrappedAd() }!!
            assertEquals(
                listOf("https://t.example/start-1", "https://t.example/start-2", "https://t.example/start"),
                two.linear!!.trackingEvents["start"]
            )
            assertEquals(
                listOf("https://t.example/error-1", "https://t.example/error-2", "https://t.example/inline-error"),
                two.errorUrl
            )
            assertEquals("https://m.example/a.mp4", two.linear!!.mediaFiles.single().url)

            // A chain of seven wrappers is cut after the fifth is followed: no inline ad, so no media.
            for (n in 2..7) server.vast["c$n"] = wrapper(if (n == 7) "${server.base}/vast/inline" else "${server.base}/vast/c${n + 1}", n)
            val deep = runBlocking { VastParser(5, wrapper("${server.base}/vast/c2", 1)).fetchWrappedAd() }!!
            assertEquals(emptyList<Any>(), deep.linear!!.mediaFiles)
            assertEquals(listOf("/vast/c2", "/vast/c3", "/vast/c4", "/vast/c5", "/vast/c6"), server.hits.filter { it.startsWith("/vast/c") })
        }
        assertNull(runBlocking { VastParser(5, "not xml").fetchWrappedAd() })
    }

    @Test
    fun aWrapperWithoutALinearTakesTheInlineAdsMedia() {
        FakeAdServer().use { server ->
            server.vast["inline"] = inline(null)
            val bare = """<VAST version="4.0"><Ad id="w"><Wrapper><AdSystem>W</AdSystem>
                <VASTAdTagURI><![CDATA[${server.base}/vast/inline]]></VASTAdTagURI></Wrapper></Ad></VAST>"""
            val ad = runBlocking { VastParser(5, bare).fetchWrappedAd() }!!
            assertEquals("https://m.example/a.mp4", ad.linear!!.mediaFiles.single().url)
        }
    }
}
