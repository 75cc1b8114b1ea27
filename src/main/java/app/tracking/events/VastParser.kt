/*
 * Parses VAST ad XML into a VastAd and follows wrapper documents, one pass of parseVast per
 * document. Each pass reads the current vastXmlStr. If that document has a VASTAdTagURI, the
 * fetched response replaces vastXmlStr and the pass returns false so another pass can run. The
 * pass with wrapperDepth 0 builds the ad kept in the ad field, and later passes merge into it:
 * tracking events, impressions, click trackers and error URLs are appended, while a document
 * without a tag URI replaces media files, click-through, icons, companions and verifications when
 * it has them. Order matters because merges use safe calls, so nothing is kept until an ad exists.
 */
package app.tracking.events

import java.io.StringReader
import kotlin.math.min
import kotlinx.coroutines.withTimeout
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import tech.jalvalor.cracklertbsdk.vast.CompanionAd
import tech.jalvalor.cracklertbsdk.vast.Icon
import tech.jalvalor.cracklertbsdk.vast.Impression
import tech.jalvalor.cracklertbsdk.vast.Linear
import tech.jalvalor.cracklertbsdk.vast.MediaFile
import tech.jalvalor.cracklertbsdk.vast.VastAd
import tech.jalvalor.cracklertbsdk.vast.Verification

/**
 * defaultDuration is read only as the fallback skip offset. vastXmlStr is a var because each
 * wrapper pass overwrites it with the fetched document, so the instance holds the parse state of a
 * single ad.
 */
class VastParser(private val defaultDuration: Int, private var vastXmlStr: String) {
    /**
     * Replaced by a new VastAd on every pass that runs with wrapperDepth 0; any other pass only
     * mutates it, and with a null ad those mutations do nothing.
     */
    internal var ad: VastAd? = null
    /**
     * parseVast only reads this value, and 0 is the sole value that makes a pass build a new ad
     * instead of merging.
     */
    internal var wrapperDepth = 0

    /**
     * Runs parseVast until a pass returns true, meaning a document without VASTAdTagURI was
     * reached or the fifth wrapper was followed. The 5000 ms timeout covers every pass, including
     * each fetch of a wrapped document.
     * Any throwable, the timeout included, makes the result null.
     */
    suspend fun fetchWrappedAd(): VastAd? {
        // The cast throws ClassCastException if pollUntilParsed returns anything that is not a
        // VastAd or null, and that exception is caught below like any other.
        val vast = try {
            withTimeout(5000L) {
                // Follow wrapper redirects until an inline ad has been parsed
                pollUntilParsed(this@VastParser) as VastAd?
            }
        } catch (e: Throwable) {
            // Catching Throwable also catches CancellationException from the calling coroutine, so
            // an outer cancellation also ends in null here instead of propagating.
            null
        }

        // Null stands for every failure path at once, so callers cannot tell a timeout from a
        // parse or fetch error.
        return vast
    }


    companion object {


        /**
         * One pass over the current vastXmlStr. It returns false after fetching the next wrapped
         * document into parser.vastXmlStr, and true once a document with no VASTAdTagURI has been
         * merged into parser.ad.
         */
        suspend fun parseVast(parser: VastParser): Boolean {
            val factory = XmlPullParserFactory.newInstance()
            // With namespace awareness on, xmlParser.name gives the local name, so the tag checks
            // below ignore any prefix, and getAttributeValue(null, ...) matches attributes that
            // have no namespace.
            factory.isNamespaceAware = true

            val xmlParser = factory.newPullParser()

            // Every pass builds a new reader over the string, so nothing from an earlier
            // document's parse state carries over except what is stored on parser.
            xmlParser.setInput(StringReader(parser.vastXmlStr))

            var eventType = xmlParser.eventType

            // These accumulators are local to the pass and hold only what this one document
            // contains. The tail of the method decides which of them are merged into parser.ad.
            var adId = ""
            var adSystem = ""
            var vastUrl: String? = null
            var adTitle = ""
            var impressions = ArrayList<Impression>()
            var linear: Linear? = null
            val icons = ArrayList<Icon>()
            val companionAds = ArrayList<CompanionAd>()
            val clickTrackingUrls = ArrayList<String>()
            var clickThroughUrl: String? = null
            var errorBeacon: String? = null

            var adVerificationUrls = ArrayList<Verification>()

            // Tags are matched by name at any depth, so the same branch handles an element whether
            // it sits under a Wrapper or an InLine. The Linear, AdVerifications and CompanionAds
            // branches consume their whole subtree with inner loops, and this loop resumes after
            // that block's end tag.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        when (xmlParser.name) {
                            "Ad" -> adId = xmlParser.getAttributeValue(null, "id") ?: ""
                            "Impression" -> {
                                // Attributes are read before nextText because nextText moves the
                                // parser to the end tag, after which getAttributeValue no longer
                                // refers to this element.
                                val id = xmlParser.getAttributeValue(null, "id") ?: ""
                                val attrSrc = xmlParser.getAttributeValue(null, "attributionsrc") ?: ""

                                // nextText returns the element's text and leaves the parser on its
                                // end tag. The next() at the bottom of the loop then moves past
                                // it.
                                impressions.add(
                                    Impression(
                                        id = id,
                                        url = xmlParser.nextText().trim(),
                                    )
                                )

                                // An attributionsrc value adds a second Impression with the same
                                // id, so one tag can yield two beacons.
                                if (attrSrc != "") {
                                    impressions.add(
                                        Impression(
                                            id = id,
                                            url = attrSrc.trim(),
                                        )
                                    )
                                }

                            }

                            "VASTAdTagURI" -> vastUrl = xmlParser.nextText()
                            "AdTitle" -> adTitle = xmlParser.nextText() ?: ""

                            "AdSystem" -> adSystem = xmlParser.nextText() ?: ""

                            "Linear" -> {

                                // These collections are rebuilt for each Linear element. If a
                                // document holds several Linear elements, the last one assigned to
                                // linear is the one kept.
                                val mediaFiles = ArrayList<MediaFile>()

                                val trackingEvents = mutableMapOf<String, ArrayList<String>>()
                                var skipOffset = ""
                                var duration = ""
                                var durationSeconds = 0

                                // Read while the parser still sits on the Linear start tag, before
                                // the inner loop advances it.
                                skipOffset = xmlParser.getAttributeValue(null, "skipoffset") ?: ""


                                // This loop reuses the outer eventType and starts on the Linear
                                // start tag itself, which matches no branch. It ends only at
                                // </Linear>, so the outer next() then steps past that end tag.
                                while (eventType != XmlPullParser.END_TAG || xmlParser.name != "Linear") {

                                    if (eventType == XmlPullParser.START_TAG) {
                                        when (xmlParser.name) {
                                            "Duration" -> {
                                                // Stored untrimmed. The same string becomes
                                                // Linear.duration and is the input to the HH:MM:SS
                                                // match further down.
                                                duration = xmlParser.nextText() ?: ""
                                            }

                                            "MediaFile" -> {
                                                // A missing or non-numeric attribute gives null
                                                // here, which makes the code below fall back to the
                                                // bitrate attribute.
                                                val minBitrate =
                                                    xmlParser.getAttributeValue(null, "minBitrate")?.let {
                                                         it.toIntOrNull()
                                                    }

                                                val maxBitrate =
                                                    xmlParser.getAttributeValue(null, "maxBitrate")?.let {
                                                         it.toIntOrNull()
                                                    }

                                                // For example minBitrate 500 and maxBitrate 1500
                                                // give 1000. If only one of them is present, the
                                                // plain bitrate attribute is used, or 100 when that
                                                // is also missing or not numeric.
                                                val bitrate = if (minBitrate != null && maxBitrate != null) {
                                                    // Both min and max bitrate are available, calculate average
                                                    (minBitrate + maxBitrate) / 2
                                                } else {
                                                    // Fallback to default bitrate
                                                    val defaultBitrate = xmlParser.getAttributeValue(null, "bitrate")?.toIntOrNull() ?: 100
                                                    defaultBitrate
                                                }





                                                val id = xmlParser.getAttributeValue(null, "id") ?: ""
                                                val type = xmlParser.getAttributeValue(null, "type") ?: ""
                                                // A missing or non-numeric width or height becomes
                                                // 0.
                                                val width =
                                                    xmlParser.getAttributeValue(null, "width")?.toIntOrNull() ?: 0
                                                val height =
                                                    xmlParser.getAttributeValue(null, "height")?.toIntOrNull() ?: 0
                                                // nextText is called last in the constructor
                                                // arguments, after every attribute read, because it
                                                // moves the parser off this start tag.
                                                mediaFiles.add(
                                                    MediaFile(
                                                        id = id,
                                                        type = type,
                                                        bitrate = bitrate,
                                                        width = width,
                                                        height = height,
                                                        delivery = xmlParser.getAttributeValue(
                                                            null,
                                                            "delivery"
                                                        )
                                                            ?: "progressive",
                                                        url = xmlParser.nextText().trim()
                                                    )
                                                )
                                            }

                                            "Tracking" -> {
                                                // This local string shadows the loop's eventType
                                                // only inside this branch. A Tracking tag without an
                                                // event attribute is filed under the empty key.
                                                val eventType =
                                                    xmlParser.getAttributeValue(null, "event") ?: ""
                                                val attrSrc =
                                                    xmlParser.getAttributeValue(null, "attributionsrc")
                                                        ?: ""
                                                val url = xmlParser.nextText().trim()

                                                // getOrPut creates the list the first time an event
                                                // name is seen, so repeated tags for the same event,
                                                // such as two start trackers, add to one list in
                                                // document order.
                                                trackingEvents.getOrPut(eventType) { arrayListOf() }
                                                    .add(url)

                                                if (attrSrc != "") {
                                                    trackingEvents.getOrPut(eventType) { arrayListOf() }
                                                        .add(attrSrc.trim())
                                                }
                                            }

                                            "ClickTracking" -> {
                                                val attrSrc =
                                                    xmlParser.getAttributeValue(null, "attributionsrc")
                                                        ?: ""

                                                // The element's own URL is added first and the
                                                // attributionsrc URL, when present, right after it.
                                                clickTrackingUrls.add(xmlParser.nextText().trim())
                                                if (attrSrc != "") {
                                                    clickTrackingUrls.add(attrSrc.trim())
                                                }
                                            }

                                            "ClickThrough" -> {
                                                val attrSrc =
                                                    xmlParser.getAttributeValue(null, "attributionsrc")
                                                        ?: ""

                                                // Each ClickThrough overwrites the previous one, so
                                                // the last in the document is kept. Its
                                                // attributionsrc goes to the ad-level click
                                                // trackers, not to the click-through.
                                                clickThroughUrl = xmlParser.nextText().trim()

                                                if (attrSrc != "") {
                                                    clickTrackingUrls.add(attrSrc.trim())
                                                }


                                            }

                                            "Icons" -> {
                                                // Parse icons
                                                val parsedIcons = ArrayList<Icon>()
                                                // This shadowing eventType starts on the Icons start
                                                // tag. The Linear loop's own eventType stays on that
                                                // start tag until the next() at the end of the
                                                // Linear loop advances past </Icons>.
                                                var eventType = xmlParser.eventType
                                                // Set at each Icon start tag. Child tags met before
                                                // any Icon find it null and are dropped through the
                                                // safe calls.
                                                var currentIcon: Icon? = null
                                                while (eventType != XmlPullParser.END_TAG || xmlParser.name != "Icons") {
                                                    if (eventType == XmlPullParser.START_TAG) {
                                                        when (xmlParser.name) {
                                                            "Icon" -> {
                                                                val program =
                                                                    xmlParser.getAttributeValue(
                                                                        null,
                                                                        "program"
                                                                    )
                                                                        ?: ""
                                                                // Width and height are kept as strings, with "19"
                                                                // and "15" used when the attributes are absent. The
                                                                // position attributes default to empty strings.
                                                                val width =
                                                                    xmlParser.getAttributeValue(
                                                                        null,
                                                                        "width"
                                                                    )
                                                                        ?: "19"
                                                                val height =
                                                                    xmlParser.getAttributeValue(
                                                                        null,
                                                                        "height"
                                                                    )
                                                                        ?: "15"
                                                                val xPosition =
                                                                    xmlParser.getAttributeValue(
                                                                        null,
                                                                        "xPosition"
                                                                    )
                                                                        ?: ""
                                                                val yPosition =
                                                                    xmlParser.getAttributeValue(
                                                                        null,
                                                                        "yPosition"
                                                                    )
                                                                        ?: ""


                                                                // Click fields start empty and are filled by the
                                                                // child tags that follow before the icon is stored.
                                                                currentIcon = Icon(
                                                                    program = program,
                                                                    width = width,
                                                                    height = height,
                                                                    xPosition = xPosition,
                                                                    yPosition = yPosition,
                                                                    clickThroughUrl = "",
                                                                    clickTrackingUrls = arrayListOf(),

                                                                    )
                                                            }

                                                            "StaticResource" -> {
                                                                currentIcon?.mimeType =
                                                                    xmlParser.getAttributeValue(
                                                                        null,
                                                                        "creativeType"
                                                                    )
                                                                        ?: ""
                                                                currentIcon?.staticResourceUrl =
                                                                    xmlParser.nextText()?.trim() ?: ""
                                                            }

                                                            "IconClickTracking" -> {
                                                                val attributionSrc =
                                                                    xmlParser.getAttributeValue(
                                                                        null,
                                                                        "attributionsrc"
                                                                    ) ?: ""
                                                                // The click URL is trimmed and added before the
                                                                // attributionsrc value, which is added as read.
                                                                val clickUrl = xmlParser.nextText().trim()

                                                                currentIcon?.clickTrackingUrls?.add(
                                                                    clickUrl
                                                                )

                                                                if (attributionSrc != "") {
                                                                    currentIcon?.clickTrackingUrls?.add(
                                                                        attributionSrc
                                                                    )
                                                                }
                                                            }

                                                            "IconClickThrough" -> {
                                                                val attributionSrc =
                                                                    xmlParser.getAttributeValue(
                                                                        null,
                                                                        "attributionsrc"
                                                                    ) ?: ""
                                                                // The attributionsrc value joins the icon's click
                                                                // trackers, while the element text becomes the
                                                                // click-through. A later IconClickThrough in the
                                                                // same Icon overwrites it.
                                                                val clickUrl = xmlParser.nextText().trim()


                                                                if (attributionSrc.isNotEmpty()) {
                                                                    currentIcon?.clickTrackingUrls?.add(attributionSrc)
                                                                }



                                                                currentIcon?.clickThroughUrl =
                                                                    clickUrl
                                                            }
                                                        }
                                                    } else if (eventType == XmlPullParser.END_TAG) {
                                                        // An icon is stored at its end tag, so every child
                                                        // read in between is already on it.
                                                        if (xmlParser.name == "Icon" && currentIcon != null) {
                                                            parsedIcons.add(currentIcon)
                                                        }
                                                    }
                                                    eventType = xmlParser.next()
                                                }
                                                // Icons from every Icons block in the same pass
                                                // accumulate in one list.
                                                icons.addAll(parsedIcons)
                                            }
                                        }
                                    }
                                    eventType = xmlParser.next()
                                }

                                // Extract duration from time stamp
                                // Parse the duration time stamp
                                val durationRegex = Regex("(\\d{2}):(\\d{2}):(\\d{2})")
                                // For example 00:01:30 gives 0*3600 + 1*60 + 30 = 90. Text with a
                                // fraction, such as 00:00:30.500, or with surrounding whitespace
                                // does not match the whole pattern and gives 0.
                                durationSeconds = durationRegex.matchEntire(duration)?.destructured
                                    ?.let { (hours, minutes, seconds) ->
                                        hours.toInt() * 3600 + minutes.toInt() * 60 + seconds.toInt()
                                    } ?: 0


                                val defSkipOffset = parser.defaultDuration
                                var skipSeconds: Int = defSkipOffset

                                // With no skipoffset the default is capped by the ad length. A
                                // default of 5 with a 30 s ad gives 5, and an unparsed duration of
                                // 0 gives 0.
                                if (skipOffset.length == 0) {
                                    skipSeconds = min(skipSeconds, durationSeconds)
                                }

                                else {

                                    // Match skip offset  as a percentage
                                    val skipOffsetPercentageRegex = Regex("(\\d+)%")
                                    val skipOffsetPercentageMatch =
                                        skipOffsetPercentageRegex.matchEntire(skipOffset)

                                    // A skipoffset that matches neither the percentage nor the
                                    // time stamp pattern keeps defaultDuration, without the cap
                                    // applied above.
                                    if (skipOffsetPercentageMatch != null) {
                                        val percentage =
                                            skipOffsetPercentageMatch.groupValues[1].toIntOrNull()
                                        if (percentage != null) {
                                            // For example 25% of a 40 s ad gives 25 * 40 / 100.0 =
                                            // 10.0, truncated to 10. A percentage too long for Int
                                            // leaves the default in place.
                                            skipSeconds =
                                                (percentage * durationSeconds / 100.0).toInt()
                                        }
                                    } else {
                                        // Match skip offset as a time stamp
                                        val skipOffsetRegex =
                                            Regex("(\\d{2}):(\\d{2}):(\\d{2})(?:\\.(\\d{1,3}))?")
                                        val skipOffsetMatch = skipOffsetRegex.matchEntire(skipOffset)


                                        if (skipOffsetMatch != null) {
                                            val hours = skipOffsetMatch.groupValues[1].toIntOrNull() ?: 0
                                            val minutes = skipOffsetMatch.groupValues[2].toIntOrNull()
                                                ?: 0
                                            val seconds = skipOffsetMatch.groupValues[3].toIntOrNull()
                                                ?: 0
                                            val milliseconds =
                                                skipOffsetMatch.groupValues[4].toIntOrNull() ?: 0
                                            // Milliseconds only add whole seconds, so 00:00:05.500
                                            // gives 5 + 500 / 1000 = 5.
                                            skipSeconds =
                                                hours * 3600 + minutes * 60 + seconds + milliseconds / 1000
                                        }
                                    }

                                }



                                // skipOffset holds whole seconds here, while duration keeps the
                                // original text.
                                linear = Linear(
                                    duration = duration,
                                    mediaFiles = mediaFiles,
                                    skipOffset = skipSeconds,
                                    trackingEvents = trackingEvents
                                )

                            }


                            "AdVerifications" -> {

                                // Shadows the outer eventType, which stays on the AdVerifications
                                // start tag until the outer next() moves past the block's end tag.
                                var eventType = xmlParser.eventType

                                var verification: Verification? = null


                                while (eventType != XmlPullParser.END_TAG || xmlParser.name != "AdVerifications") {
                                    if (eventType == XmlPullParser.START_TAG) {

                                        when (xmlParser.name) {
                                            "Verification" -> {
                                                val vendor = xmlParser.getAttributeValue(null, "vendor") ?: ""
                                                // Before a new Verification starts, the previous one
                                                // is appended, so each entry is complete when added.
                                                verification?.let { adVerificationUrls.add(it) }
                                                verification = Verification(vendor = vendor)
                                            }

                                            "JavaScriptResource" -> {
                                                // A JavaScriptResource or VerificationParameters tag
                                                // that comes before any Verification finds the
                                                // holder null and is ignored.
                                                verification?.jsResource = xmlParser.nextText()?.trim() ?: ""
                                            }

                                            "VerificationParameters" -> {
                                                // Unlike the resource URL, the parameters are stored
                                                // untrimmed.
                                                verification?.params = xmlParser.nextText()
                                            }
                                        }
                                    }
                                    eventType = xmlParser.next()
                                }

                                // Each earlier verification is appended when the next one starts,
                                // and the last one after the whole AdVerifications block has been
                                // read.
                                if (verification != null) {
                                    adVerificationUrls.add(verification)
                                }


                            }


                            "CompanionAds" -> {

                                var eventType = xmlParser.eventType

                                var currentCompanion: CompanionAd? = null


                                // Reads every tag up to </CompanionAds>, and currentCompanion
                                // carries each companion across its child tags.
                                while (eventType != XmlPullParser.END_TAG || xmlParser.name != "CompanionAds") {
                                    if (eventType == XmlPullParser.START_TAG) {

                                        when (xmlParser.name) {
                                            "Companion" -> {
                                                val id = xmlParser.getAttributeValue(null, "id") ?: ""
                                                // Absent attributes give width "19", height "" and
                                                // id "".
                                                val width = xmlParser.getAttributeValue(null, "width") ?: "19"
                                                val height = xmlParser.getAttributeValue(null, "height") ?: ""

                                                currentCompanion = CompanionAd(
                                                    id = id,
                                                    width = width,
                                                    height = height,
                                                    clickTrackingUrls = arrayListOf()

                                                )

                                            }

                                            "StaticResource" -> {
                                                currentCompanion?.mimeType =
                                                    xmlParser.getAttributeValue(null, "creativeType") ?: ""
                                                currentCompanion?.staticResourceUrl =
                                                    xmlParser.nextText()?.trim() ?: ""
                                            }

                                            "CompanionClickThrough" -> {
                                                // Here the attributionsrc URL enters the click
                                                // trackers before anything else, and the element
                                                // text becomes the click-through URL. Each later
                                                // CompanionClickThrough overwrites it.
                                                val attrSrc =
                                                    xmlParser.getAttributeValue(null, "attributionsrc")
                                                        ?: ""

                                                if (attrSrc != "") {
                                                    currentCompanion?.clickTrackingUrls?.add(attrSrc)
                                                }

                                                currentCompanion?.clickThroughUrl =
                                                    xmlParser.nextText()?.trim() ?: ""
                                            }


                                            "CompanionClickTracking" -> {
                                                val attrSrc =
                                                    xmlParser.getAttributeValue(null, "attributionsrc")
                                                        ?: ""

                                                // The attributionsrc URL is added before the
                                                // element's own URL, the reverse of the order used
                                                // for Linear ClickTracking.
                                                if (attrSrc != "") {
                                                    currentCompanion?.clickTrackingUrls?.add(attrSrc)
                                                }

                                                val clickUrl = xmlParser.nextText().trim()
                                                currentCompanion?.clickTrackingUrls?.add(clickUrl)
                                            }

                                        }

                                        // add the value to the companion ads once, at its Companion start tag
                                        if (xmlParser.name == "Companion") {
                                            // The list holds a reference to the same object, so
                                            // StaticResource and click tags read after this point
                                            // still change the stored entry.
                                            currentCompanion?.let {
                                                companionAds.add(it)
                                            }
                                        }
                                    }

                                    eventType = xmlParser.next()
                                }
                            }

                            "Error" -> {
                                // Each Error tag overwrites the previous one, so only the last per
                                // document is kept. It is appended to the ad below.
                                errorBeacon = xmlParser.nextText().trim()
                            }
                        }

                    }
                }
                // next() after a nextText branch steps past that element's end tag.
                eventType = xmlParser.next()
            }

            // This ad starts with empty impression, error and click-tracking lists, which the
            // appends below fill in this same pass, as every other pass does.
            if (parser.wrapperDepth == 0) {
                parser.ad = VastAd(
                    id = adId,
                    adSystem = adSystem,
                    adTitle = adTitle,
                    vastURL = vastUrl,
                    impressions = ArrayList(),
                    errorUrl = ArrayList(),
                    icons = icons,
                    companionAds = companionAds,
                    clickTrackingUrls = ArrayList(),
                    adVerificationUrls = adVerificationUrls,
                    clickThroughUrl = clickThroughUrl,
                    linear = linear,

                    )
            } else {
                // On later passes only tracking events are merged, keyed by event name, into the
                // ad built on the first pass. If that ad has no linear, an inline document's
                // linear is set whole below.
                linear?.let {
                    // Lists with the same event name are concatenated. If the first pass had start
                    // to [a] and this document has start to [b], the stored list becomes [a, b].
                    // Event names not yet present get new lists.
                    it.trackingEvents.forEach { (key, value) ->
                        parser.ad?.linear?.trackingEvents?.getOrPut(key) { arrayListOf() }
                            ?.addAll(value)
                    }
                }
            }

            // Error URLs, impressions and click trackers are appended on every pass, so the ad
            // ends up with those of each document followed.
            if (errorBeacon != null) {
                parser.ad?.errorUrl?.add(errorBeacon)
            }

            parser.ad?.impressions?.addAll(impressions)
            parser.ad?.clickTrackingUrls?.addAll(clickTrackingUrls)

            if (vastUrl != null) {
                // The fetched response becomes the input of the next pass. Returning false tells
                // the caller that one more pass is needed.
                parser.vastXmlStr = TrackingRequester.fetchTrackingUrl(vastUrl)
                return false
            } else {
                // A Linear without media files changes nothing here, so the ad keeps whatever
                // linear it already had.
                if (linear != null && linear.mediaFiles.isNotEmpty()) {
                    // With no stored linear, the ad object is replaced by a copy that carries this
                    // one. Otherwise only its media files are replaced, and it keeps its duration,
                    // skip offset and merged tracking events.
                    if (parser.ad?.linear == null) {
                        parser.ad = parser.ad?.copy(linear = linear)
                    } else {
                        parser.ad?.linear?.mediaFiles = linear.mediaFiles
                    }
                }

                // Click-through, icons, companions and verifications from this document replace
                // the stored ones only when present. Otherwise the values from the first pass
                // stay.
                if (clickThroughUrl != null) {
                    parser.ad?.clickThroughUrl = clickThroughUrl
                }

                if (icons.isNotEmpty()) {
                    parser.ad?.icons = icons
                }

                if (companionAds.isNotEmpty()) {
                    parser.ad?.companionAds = companionAds
                }

                if (adVerificationUrls.isNotEmpty()) {
                    parser.ad?.adVerificationUrls = adVerificationUrls
                }


                // True ends the chain: this document had no VASTAdTagURI, and its content has been
                // merged into parser.ad.
                return true

            }
        }
    }
}
