/*
 * Renders an ad's companion banner into a container view and reports the outcome through a
 * BannerLoadResult callback. The banner can be HTML markup shown in a WebView, a remote static
 * image or GIF loaded with Glide, or a supplied fallback drawable. loadBanner is the entry point
 * and increments a generation counter, so Glide callbacks from earlier loads are ignored. Each
 * path also re-checks onAdCompleted, so nothing is drawn after the ad has finished. A failed image
 * load shows the default drawable once, reports Fallback and records an error.
 */
package com.evtavio.sdk.services

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import com.evtavio.sdk.data.responses.AdCompanionBanner
import com.evtavio.sdk.managers.ClickthroughManager
import com.evtavio.sdk.managers.UiManager
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.UnknownError
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class BannerLoaderService(
    private val context: Context,
    private val errorHandler: ErrorHandler,
    private val clickthroughManager: ClickthroughManager
) {
    /**
     * Read by every Glide callback as a stop signal; resetCancellationState clears it at the start
     * of each load.
     */
    private var isCancelled = false

    /** Incremented at the start of every load so results of earlier requests can be dropped. */
    private var loadGeneration = 0

    /**
     * MATCH_PARENT plus FIT_XY stretches the image to the container's exact size, ignoring aspect
     * ratio; the view is left non-clickable so it does not claim taps itself.
     */
    private fun createImageView(): ImageView = ImageView(context).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        scaleType = ImageView.ScaleType.FIT_XY
        isClickable = false
    }

    /**
     * JavaScript is on while file access, content access and DOM storage are off. Scale and text
     * zoom are fixed at 100 so the markup renders at its authored size. Page navigation is handled
     * by UiManager.CustomWebViewClient for this ad unit.
     */
    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    private fun createWebView(adUnitId: String): WebView = WebView(context).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        settings.apply {
            javaScriptEnabled = true
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false
            useWideViewPort = true
            loadWithOverviewMode = true
            textZoom = 100
            allowContentAccess = false
            allowFileAccess = false
            domStorageEnabled = false
        }
        setInitialScale(100)
        webViewClient = UiManager.CustomWebViewClient(clickthroughManager, context, adUnitId)
        // Consume move events so the banner content cannot be scrolled
        setOnTouchListener { _, event ->
            event?.action == MotionEvent.ACTION_MOVE
        }
    }

    /**
     * A BitmapDrawable's own bitmap is returned as is; any other drawable is rasterised at its
     * intrinsic size. For example, a 320×50 drawable gives a 320×50 ARGB_8888 bitmap, while one
     * with no intrinsic size (width or height ≤ 0) gives a 1×1 bitmap.
     */
    fun drawableToBitmap(drawable: Drawable): Bitmap? {
        (drawable as? BitmapDrawable)?.bitmap?.let { return it }

        val bitmap = if (drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
            Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
        } else {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        }

        val canvas = Canvas(bitmap)
        // Bounds must be set before drawing; without them the drawable paints into an empty
        // rectangle and the bitmap stays blank.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * A null or non-GIF MIME type sends the URL down the static image path.
     */
    private fun isGifMimeType(mimeType: String?) =
        mimeType?.equals("image/gif", ignoreCase = true) == true

    /**
     * Markup wins over url, and the fallback is used only when the banner itself is null. A
     * non-null banner with neither markup nor url fails without touching the container. If the ad
     * has already completed, this returns without ever invoking callback.
     */
    fun loadBanner(
        companionBanner: AdCompanionBanner?,
        adUnitId: String,
        container: ViewGroup?,
        fallbackDrawable: Drawable?,
        onAdCompleted: () -> Boolean,
        callback: (BannerLoadResult) -> Unit
    ) {
        if (onAdCompleted()) return
        // The generation is bumped before any Glide request starts, so responses still in flight
        // from earlier loads see a mismatched generation and are dropped.
        resetCancellationState()

        val htmlString = companionBanner?.markup
        val imageUrl = companionBanner?.url

        when {
            htmlString != null -> {
                loadHtmlBanner(htmlString, container, adUnitId, onAdCompleted, callback)
            }

            imageUrl != null -> {
                loadImageBanner(
                    imageUrl,
                    companionBanner?.mimeType,
                    container,
                    fallbackDrawable,
                    onAdCompleted,
                    callback
                )
            }

            companionBanner == null -> {
                loadFallBackBannerImmediately(container, fallbackDrawable, onAdCompleted, callback)
            }

            else -> {
                callback(BannerLoadResult.Failed("No banner content available"))
            }
        }
    }

    /**
     * Success(null) is reported synchronously once the page load is queued, not when it finishes,
     * and it carries no bitmap. The callback also fires when container is null, leaving the
     * WebView unattached.
     */
    private fun loadHtmlBanner(
        htmlString: String,
        container: ViewGroup?,
        adUnitId: String,
        onAdCompleted: () -> Boolean,
        onComplete: (BannerLoadResult) -> Unit
    ) {
        if (onAdCompleted()) return

        val webView = createWebView(adUnitId)
        webView.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null)

        container?.let {
            // WebView children are collected before removeAllViews so they can be stopped and
            // destroyed once detached; any other children are simply removed.
            val oldWebViews = (0 until it.childCount).mapNotNull { i -> it.getChildAt(i) as? WebView }
            it.removeAllViews()
            oldWebViews.forEach { old ->
                old.stopLoading()
                old.destroy()
            }
            it.addView(webView)
            it.visibility = View.VISIBLE
        }

        onComplete(BannerLoadResult.Success(null))
    }

    /**
     * The new ImageView replaces the container's children before the request starts, so the
     * container shows an empty view until Glide delivers a result.
     */
    private fun loadImageBanner(
        imageUrl: String,
        mimeType: String?,
        container: ViewGroup?,
        defaultBanner: Drawable?,
        onAdCompleted: () -> Boolean,
        onComplete: (BannerLoadResult) -> Unit
    ) {
        if (onAdCompleted()) return

        val imageView = createImageView()
        container?.let {
            it.removeAllViews()
            it.addView(imageView)
            it.visibility = View.VISIBLE
        }

        if (isGifMimeType(mimeType)) {
            loadGifImage(imageUrl, imageView, defaultBanner, onAdCompleted, onComplete)
        } else {
            loadStaticImage(imageUrl, imageView, defaultBanner, onAdCompleted, onComplete)
        }
    }

    private fun loadStaticImage(
        imageUrl: String,
        imageView: ImageView?,
        defaultBanner: Drawable?,
        onAdCompleted: () -> Boolean,
        onComplete: (BannerLoadResult) -> Unit
    ) {
        // hasFailedOnce and the captured generation are scoped to this one request: after the
        // first handled failure, later callbacks for the same target are ignored.
        var hasFailedOnce = false
        val generation = loadGeneration

        Glide.with(context)
            .load(imageUrl)
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    // Stale results are dropped without calling onComplete: the load was
                    // superseded, the ad completed, or a failure was already handled.
                    if (isCancelled || generation != loadGeneration || onAdCompleted() || hasFailedOnce) return

                    imageView?.apply {
                        setImageDrawable(resource)
                        visibility = View.VISIBLE
                    }

                    // Only BitmapDrawable results yield a bitmap; any other drawable reports
                    // Success(null).
                    val bitmap = (resource as? BitmapDrawable)?.bitmap
                    onComplete(BannerLoadResult.Success(bitmap))
                }

                override fun onLoadCleared(placeholder: Drawable?) {}

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    if (isCancelled || generation != loadGeneration || onAdCompleted() || hasFailedOnce) return
                    hasFailedOnce = true

                    imageView?.let {
                        Glide.with(context).clear(it)
                    }

                    // With a view, the default drawable is shown and reported as Fallback. Without
                    // one, the Fallback bitmap is reported directly, or null when there is no
                    // default.
                    imageView?.let {
                        loadFallbackBanner(it, defaultBanner, onComplete)
                    } ?: onComplete(BannerLoadResult.Fallback(defaultBanner?.let { drawableToBitmap(it) }))

                    // The error is recorded after onComplete has already reported the fallback.
                    errorHandler.recordError(UnknownError(600, "Failed to load image"))
                }
            })
    }

    /**
     * Follows the same guards and failure handling as loadStaticImage, but requests a GifDrawable
     * and starts its animation once it is set on the view.
     */
    private fun loadGifImage(
        imageUrl: String,
        imageView: ImageView?,
        defaultBanner: Drawable?,
        onAdCompleted: () -> Boolean,
        onComplete: (BannerLoadResult) -> Unit
    ) {
        var hasFailedOnce = false
        val generation = loadGeneration

        Glide.with(context)
            .asGif()
            .load(imageUrl)
            .into(object : CustomTarget<GifDrawable>() {
                override fun onResourceReady(
                    resource: GifDrawable,
                    transition: Transition<in GifDrawable>?
                ) {
                    if (isCancelled || generation != loadGeneration || onAdCompleted() || hasFailedOnce) return

                    imageView?.apply {
                        setImageDrawable(resource)
                        visibility = View.VISIBLE
                        resource.start()
                    }

                    // The reported bitmap is the default banner's, or null, rather than a frame of
                    // the GIF.
                    onComplete(BannerLoadResult.Success(defaultBanner?.let { drawableToBitmap(it) }))
                }

                override fun onLoadCleared(placeholder: Drawable?) {}

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    if (isCancelled || generation != loadGeneration || onAdCompleted() || hasFailedOnce) return
                    hasFailedOnce = true

                    imageView?.let {
                        Glide.with(context).clear(it)
                    }

                    imageView?.let {
                        loadFallbackBanner(it, defaultBanner, onComplete)
                    } ?: onComplete(BannerLoadResult.Fallback(defaultBanner?.let { drawableToBitmap(it) }))

                    errorHandler.recordError(UnknownError(600, "Failed to load gif image"))
                }
            })
    }

    /**
     * setImageDrawable(null) clears the view when there is no default, and the result is then
     * Fallback(null).
     */
    private fun loadFallbackBanner(
        imageView: ImageView,
        defaultBanner: Drawable?,
        onComplete: (BannerLoadResult) -> Unit
    ) {
        imageView.apply {
            setImageDrawable(defaultBanner)
            visibility = View.VISIBLE
        }

        if (defaultBanner == null) {
            onComplete(BannerLoadResult.Fallback(null))
            return
        }

        val bitmap = drawableToBitmap(defaultBanner)
        onComplete(BannerLoadResult.Fallback(bitmap))
    }

    /**
     * Used only when no companion banner exists; a fresh ImageView replaces the container's
     * children and the fallback is reported synchronously.
     */
    private fun loadFallBackBannerImmediately(
        container: ViewGroup?,
        defaultBanner: Drawable?,
        onAdCompleted: () -> Boolean,
        onComplete: (BannerLoadResult) -> Unit
    ) {
        if (onAdCompleted()) return

        val imageView = createImageView()
        container?.let {
            it.removeAllViews()
            it.addView(imageView)
            it.visibility = View.VISIBLE
        }
        loadFallbackBanner(imageView, defaultBanner, onComplete)
    }

    private fun resetCancellationState() {
        isCancelled = false
        // Only equality with a captured value is tested, so even an Int wrap-around after many
        // loads does not make a stale result look current.
        loadGeneration++
    }
}
