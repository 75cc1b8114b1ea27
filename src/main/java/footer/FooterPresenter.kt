package footer

import imagecache.ColorParser
import app.imagecache.ImageCache
import app.imagecache.ImageSuccess
import com.hyprmx.android.sdk.footer.FooterContract
import com.hyprmx.android.sdk.footer.FooterFragment
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Presenter responsible for managing the footer view and propagating UI events to observers.
 */
class FooterPresenter(
    private val urlPresenter: FooterContract.URLPresenter?,
    private val navigationPresenter: FooterContract.NavigationPresenter?,
    footerUIModel: TraceDetails,
    footerView: FooterFragment,
    navigationEnabled: Boolean,
    private val imageCacheManager: ImageCache
) : FooterContract.Presenter, CoroutineScope {

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    internal val view: FooterContract.View = footerView
    /**
     * Declared before init because the launches below read coroutineContext, which needs job set.
     */
    private val job = Job()

    init {
        footerView.setPresenter(this)

        // Visible when there is text to show (unless the model flag is set), otherwise only with a first icon.
        val visible = if (footerUIModel.enabled || footerUIModel.text.orEmpty().trim().isEmpty()) {
            // Example: blank text with primary null hides the footer; non-blank text with enabled
            // false always shows it.
            footerUIModel.primary != null
        } else {
            true
        }
        footerView.setVisible(visible)

        footerView.setMinimumHeight(footerUIModel.minHeight)
        footerView.enableNavigation(navigationEnabled)
        // Blank text is skipped so the view keeps its current text.
        footerUIModel.text?.takeUnless {
            it.trim().isEmpty()
        }?.let {
            footerView.setText(it)
        }
        footerUIModel.backgroundColor?.let {
            footerView.setBackgroundColor(ColorParser.parse(it))
        }

        // A zero or negative width or height skips loading this icon.
        footerUIModel.primary?.takeIf { it.width > 0 && it.height > 0 }?.let { image ->
            launch {
                // Loading runs on IO; the result is applied back on Main.
                val icon1 = withContext(Dispatchers.IO) {
                    imageCacheManager.retrieveBitmap(image.portraitUrl)
                }
                if (view.isContextInvalid()) return@launch
                when (icon1) {
                    is ImageSuccess -> { view.setIcon1(icon1.value, image.width, image.height) }
                    else ->  HyprMXLog.e("Unable to load footer icon1.")
                }
            }
        }

        footerUIModel.secondary?.takeIf { it.width > 0 && it.height > 0 }?.let { image ->
            launch {
                val icon2 = withContext(Dispatchers.IO) {
                    imageCacheManager.retrieveBitmap(image.portraitUrl)
                }
                // The bitmap is dropped if the view's context became invalid while loading.
                if (view.isContextInvalid()) return@launch
                when (icon2) {
                    is ImageSuccess -> { view.setIcon2(icon2.value, image.width, image.height) }
                    else ->  HyprMXLog.e("Unable to load footer icon2.")
                }
            }
        }
    }

    /**
     * Fired when the tap back button is tapped.
     */
    override fun didTapBack() {
        navigationPresenter?.didTapBack()
    }

    /**
     * Fired when the tap forward button is tapped.
     */
    override fun didTapForward() {
        navigationPresenter?.didTapForward()
    }

    /**
     * Fired when an icon button is tapped.
     */
    override fun didTapIcon(index: Int) {
        navigationPresenter?.didTapIcon(index)
    }

    /**
     * Fired when the footer URL is tapped.
     */
    override fun didTapURL(url: String) {
        urlPresenter?.didTapURL(url)
    }

    /**
     * Enable or disable backward navigation.
     */
    override fun enableBackwardNavigation(enable: Boolean) {
        // Enabling forces the footer visible; disabling leaves visibility as it is.
        if (enable) {
            view.setVisible(true)
        }
        view.enableBackNavigation(enable)
    }

    /**
     * Enable or disable forward navigation.
     */
    override fun enableForwardNavigation(enable: Boolean) {
        if (enable) {
            view.setVisible(true)
        }
        view.enableForwardNavigation(enable)
    }

    /**
     * Sets the visibility of the footer view.
     */
    override fun setVisible(visible: Boolean) {
        view.setVisible(visible)
    }
}
