/*
 * Works out where the logo ad icon sits and how large it is, from the game id, a caller-given
 * position code and the device. setLogoPosition runs computePosition, which fills the four fields,
 * and then passes them to the ad unit. The fields are instance state overwritten on each call, so
 * they only hold meaningful values right after computePosition. Per-game branches in placeIcon
 * choose an anchor and margins, and on phones several branches read the display cutout's safe
 * insets so the margin grows with the cutout.
 */
package app.oblatec

import admon.mediation.ActivityHolder
import android.content.res.Resources
import android.os.Build
import app.net2.DeviceInfo
import app.net2.Logger2
import io.oblatec.sdk.AdPosition
import io.oblatec.sdk.AdUnit

class LogoPositioner {
    private var horizontalMargin = 0
    private var verticalMargin = 0
    /**
     * Null until the first computePosition; every branch of placeIcon assigns it, so it is
     * non-null afterwards.
     */
    private var iconPosition: AdPosition.IconPosition? = null
    private var iconSize = 0

    /** Computes icon position, margins and size for the given game and ad position. */
    fun computePosition(gameId: Int, position: Int) {
        val isTablet = DeviceInfo.isTablet()
        // Height-to-width ratio, read only by the phone branch of game 17, position 1. For
        // example, 1920x1080 gives about 1.78 and 2340x1080 gives about 2.17.
        val bias = DeviceInfo.getScreenHeight().toDouble() / DeviceInfo.getScreenWidth()
        placeIcon(gameId, position, isTablet, bias)
        // The size is 70, or 90 on tablets, whatever the game or position.
        iconSize = 70
        if (isTablet) iconSize = 90
    }

    fun setLogoPosition(adUnit: AdUnit, gameId: Int, position: Int) {
        computePosition(gameId, position)
        // The non-null assertion holds because computePosition has just assigned iconPosition in
        // every branch.
        adUnit.setIconPosition(iconPosition!!, horizontalMargin, verticalMargin)
        adUnit.setIconSize(iconSize)
    }

    // Phone margins keep the icon clear of the display cutout (safe insets in dp).
    private fun placeIcon(gameId: Int, position: Int, isTablet: Boolean, bias: Double) {
        // Every branch sets the anchor and both margins, so no value from an earlier call for
        // another game carries over. Games 9 and 14 ignore position, and their negative vertical
        // margin is passed on as is.
        if (gameId == 9 || gameId == 14) {
            iconPosition = AdPosition.IconPosition.CenterRight
            horizontalMargin = 0
            verticalMargin = if (DeviceInfo.isTablet()) {
                -60
            }
            else {
                -20
            }
        }
        else if (gameId == 17) {
            if (position == 1) {
                iconPosition = AdPosition.IconPosition.CenterLeft
                if (isTablet) {
                    horizontalMargin = 5
                    verticalMargin = 210
                }
                else {
                    horizontalMargin = 2
                    verticalMargin = 140
                    // Shorter phone screens get a smaller margin. A 16:9 screen (bias about 1.78)
                    // gets 140 - 30 = 110, a ratio up to 17:9 (about 1.89) gets 125, and 2340x1080
                    // (about 2.17) keeps 140.
                    if (bias <= 16.0 / 9.0) {
                        verticalMargin -= 30
                    }
                    else if (bias <= 17.0 / 9.0) {
                        verticalMargin -= 15
                    }
                }

            }
            else {
                iconPosition = AdPosition.IconPosition.TopRight
                if (isTablet) {
                    horizontalMargin = 5
                    verticalMargin = 5
                }
                else {
                    horizontalMargin = 0
                    verticalMargin = 0
                }
            }
        }
        else if (gameId == 22) {
            if (position == 7) {
                iconPosition = AdPosition.IconPosition.TopCenter
                horizontalMargin = 0
                if (isTablet) {
                    verticalMargin = 70
                }
                else {
                    // This stays 0 below API level Q, when there is no cutout, or when the lookup
                    // throws, and then the floor decides the margin.
                    var spaceBetween = 0
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // The cutout comes from the current activity's display. A missing
                            // activity throws inside the try and is logged.
                            val display = ActivityHolder.getInstance().activity!!.windowManager.defaultDisplay
                            val cut = display.cutout
                            val metrics = Resources.getSystem().displayMetrics
                            if (cut != null) {
                                // safeInsetTop is in pixels; dividing by density gives dp, rounded
                                // to an int. For example, 96 px at density 3.0 gives 32.
                                spaceBetween = Math.round(cut.safeInsetTop / metrics.density)
                            }
                        }
                    }
                    catch (e: Exception) {
                        Logger2.e("Audio:", "Oblatec: exception while updating Oblatec logo ad position", e)
                    }

                    // Floor of 25: a 32 dp inset gives 32, and a device without a cutout gives 25.
                    verticalMargin = Math.max(spaceBetween, 25)
                }
            }
            else if (position == 10) {
                iconPosition = AdPosition.IconPosition.BottomRight
                horizontalMargin = 0
                if (isTablet) {
                    verticalMargin = 10
                }
                else {
                    var spaceBetween = 0
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            val display = ActivityHolder.getInstance().activity!!.windowManager.defaultDisplay
                            val cut = display.cutout
                            val metrics = Resources.getSystem().displayMetrics
                            if (cut != null) {
                                spaceBetween = Math.round(cut.safeInsetBottom / metrics.density)
                            }
                        }
                    }
                    catch (e: Exception) {
                        Logger2.e("Audio:", "Oblatec: exception while updating Oblatec logo ad position", e)
                    }

                    // Adds 10 to the bottom inset before the floor of 15, so an inset of 0 gives
                    // 15 and 24 gives 34.
                    spaceBetween += 10
                    verticalMargin = Math.max(spaceBetween, 15)
                }
            }
            else {
                iconPosition = AdPosition.IconPosition.TopRight
                horizontalMargin = 0
                if (isTablet) {
                    verticalMargin = 135
                }
                else {
                    var spaceBetween = 0
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            val display = ActivityHolder.getInstance().activity!!.windowManager.defaultDisplay
                            val cut = display.cutout
                            val metrics = Resources.getSystem().displayMetrics
                            if (cut != null) {
                                spaceBetween = Math.round(cut.safeInsetTop / metrics.density)
                            }
                        }
                    }
                    catch (e: Exception) {
                        Logger2.e("Audio:", "Oblatec: exception while updating Oblatec logo ad position", e)
                    }

                    // Top inset plus 40, at least 70: 0 gives 70, and 32 gives 72.
                    spaceBetween += 40
                    verticalMargin = Math.max(spaceBetween, 70)
                }
            }
        }
        else if (gameId == 11 || gameId == 31 || gameId == 15) {
            horizontalMargin = 0
            if (position == 2) {
                iconPosition = AdPosition.IconPosition.CenterLeft
                verticalMargin = if (DeviceInfo.isTablet()) {
                    -50
                }
                else {
                    20
                }
            }
            else if (position == 10) {
                iconPosition = AdPosition.IconPosition.BottomRight
                if (DeviceInfo.isTablet()) {
                    verticalMargin = 45
                }
                else {
                    var spaceBetween = 0
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            val display = ActivityHolder.getInstance().activity!!.windowManager.defaultDisplay
                            val cut = display.cutout
                            val metrics = Resources.getSystem().displayMetrics
                            if (cut != null) {
                                spaceBetween = Math.round(cut.safeInsetBottom / metrics.density)
                            }
                        }
                    }
                    catch (e: Exception) {
                        Logger2.e("Audio:", "Error in setting oblatec audio ads UI", e)
                    }

                    spaceBetween += 10
                    // Bottom inset plus 10, floored at 15, then 20 more: 0 gives 35, and 24 gives
                    // 54.
                    verticalMargin = Math.max(spaceBetween.toDouble(), 15.0).toInt() + 20
                }
            }
            else {
                // Any position other than 2 or 10 lands here, with the same vertical margins as
                // CenterLeft.
                iconPosition = AdPosition.IconPosition.CenterRight
                verticalMargin = if (DeviceInfo.isTablet()) {
                    -50
                }
                else {
                    20
                }
            }
        }
        else {
            // Any other game id gets the top-left corner with no margins, and position is ignored.
            iconPosition = AdPosition.IconPosition.TopLeft
            verticalMargin = 0
            horizontalMargin = verticalMargin
        }
    }
}
