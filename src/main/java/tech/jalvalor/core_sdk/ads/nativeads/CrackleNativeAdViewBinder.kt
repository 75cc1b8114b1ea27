package tech.jalvalor.core_sdk.ads.nativeads

import androidx.annotation.Keep

/**
 * The layout a native ad is rendered into and the ids of its asset views; -1 where the layout has
 * no such view.
 */
@Keep
class CrackleNativeAdViewBinder private constructor(builder: Builder) {
    val layoutResourceId = builder.layoutResourceId
    val headlineTextViewId = builder.headlineTextViewId
    val bodyTextViewId = builder.bodyTextViewId
    val advertiserTextViewId = builder.advertiserTextViewId
    val iconImageViewId = builder.iconImageViewId
    val mediaContentViewGroupId = builder.mediaContentViewGroupId
    val starRatingContentViewGroupId = builder.starRatingContentViewGroupId
    val optionsContentViewGroupId = builder.optionsContentViewGroupId
    val callToActionButtonId = builder.callToActionButtonId

    @Keep
    class Builder(internal val layoutResourceId: Int) {
        internal var headlineTextViewId = -1
        internal var bodyTextViewId = -1
        internal var advertiserTextViewId = -1
        internal var iconImageViewId = -1
        internal var mediaContentViewGroupId = -1
        internal var starRatingContentViewGroupId = -1
        internal var optionsContentViewGroupId = -1
        internal var callToActionButtonId = -1

        fun setHeadlineTextViewId(id: Int) = apply { headlineTextViewId = id }
        fun setBodyTextViewId(id: Int) = apply { bodyTextViewId = id }
        fun setAdvertiserTextViewId(id: Int) = apply { advertiserTextViewId = id }
        fun setIconImageViewId(id: Int) = apply { iconImageViewId = id }
        fun setMediaContentViewGroupId(id: Int) = apply { mediaContentViewGroupId = id }
        fun setStarRatingContentViewGroupId(id: Int) = apply { starRatingContentViewGroupId = id }
        fun setOptionsContentViewGroupId(id: Int) = apply { optionsContentViewGroupId = id }
        fun setCallToActionButtonId(id: Int) = apply { callToActionButtonId = id }
        fun build() = CrackleNativeAdViewBinder(this)
    }
}
