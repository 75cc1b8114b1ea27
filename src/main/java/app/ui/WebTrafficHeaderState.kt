package app.ui

import com.hyprmx.android.sdk.header.WebTrafficHeaderFragment

/**
 * The header of a web-traffic screen: its settings (headerData, state), its view, whether the offer
 * is active, and the presenter its taps go to.
 */
class WebTrafficHeaderState(
    val headerData: WebTrafficHeader,
    val view: WebTrafficHeaderFragment,
    var isActive: Boolean,
    private val presenter: HeaderPresenter
) {
    /** The header's colours: page count, next button and spinner, close button. */
    val state = State(
        headerData.json.optString("userMaxPages"),
        if (headerData.json.isNull("nextEnabled")) null else headerData.json.getString("nextEnabled"),
        headerData.json.optString("shouldUseCloseButton")
    )

    class State(val userMaxPages: String, val nextEnabled: String?, val shouldUseCloseButton: String)

    init {
        view.setTitleText(headerData.name ?: "")
        resetNextButtonActions()
    }

    /** Sends the header's taps to the presenter again. */
    fun resetNextButtonActions() {
        view.setListener(object : WebTrafficHeaderFragment.Listener {
            override fun didTapNext() = presenter.onNextClicked()

            override fun didTapFinish() = presenter.onFinishClicked()

            override fun didTapClose() = presenter.onCloseClicked()
        })
    }
}
