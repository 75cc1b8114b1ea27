/*
 * Decides where and how large an ad unit's logo icon is drawn. The inputs are a position code, a
 * UI variant, whether the device is a tablet and, on some phone layouts, the display cutout.
 * setLogoPosition runs computeLogoPosition, which writes into the object's shared fields, and only
 * then copies those fields into the AdUnit. Every branch sets the anchor and both margins, and the
 * size is set after the switch, so nothing from an earlier call carries over. Where a cutout read
 * throws, the error is logged and the inset stays zero, leaving that branch's floor as the margin.
 */
package audio.ads

import admon.mediation.ActivityHolder
import android.content.res.Resources
import android.os.Build
import android.util.DisplayMetrics
import android.view.DisplayCutout
import app.net2.DeviceInfo
import app.net2.Logger2
import io.oblatec.sdk.AdPosition
import io.oblatec.sdk.AdUnit
import kotlin.math.max

object AdLogoPosition {
    /**
     * Shared result of the last computeLogoPosition call; it stays null until the first call, so
     * the non-null read in setLogoPosition relies on computing first.
     */
    var iconPosition: AdPosition.IconPosition? = null
    var iconMarginX = 0
    var iconMarginY = 0
    var iconSize = 0

    fun setLogoPosition(adUnit: AdUnit, position: Int, uiVariant: Int) {
        computeLogoPosition(position, uiVariant)
        adUnit.setIconPosition(iconPosition!!, iconMarginX, iconMarginY)
        adUnit.setIconSize(iconSize)
    }

    private fun computeLogoPosition(position: Int, uiVariant: Int) {
        val tablet = DeviceInfo.isTablet()
        // Height over width. A 1920x1080 phone gives 1.777..., which equals 16/9 and so falls into
        // the first band below.
        val ratio: Double =
            DeviceInfo.getScreenHeight().toDouble() / DeviceInfo.getScreenWidth()
        // Position codes not listed here fall to the last branch, which pins the logo to the top
        // left with no margin.
        when (position) {
            17 -> if (uiVariant == 1) {
                iconPosition = AdPosition.IconPosition.CenterLeft
                if (tablet) {
                    iconMarginX = 5
                    iconMarginY = 210
                } else {
                    iconMarginX = 2
                    iconMarginY = 140
                    // Shorter phones get a smaller offset. At 16/9 or below the margin drops from
                    // 140 to 110, up to 17/9 it drops to 125, and taller screens such as 2340x1080
                    // (about 2.17) keep 140.
                    if (ratio <= 16.0 / 9) {
                        iconMarginY -= 30
                    } else if (ratio <= 17.0 / 9) {
                        iconMarginY -= 15
                    }
                }
            } else {
                iconPosition = AdPosition.IconPosition.TopRight
                if (tablet) {
                    iconMarginX = 5
                    iconMarginY = 5
                } else {
                    iconMarginX = 0
                    iconMarginY = 0
                }
            }

            // For these codes the UI variant alone picks the anchor: 2 centers it left, 10 puts it
            // bottom right above the cutout, and any other variant centers it right.
            11, 15, 31 -> when (uiVariant) {
                2 -> {
                    iconPosition = AdPosition.IconPosition.CenterLeft
                    iconMarginX = 0
                    iconMarginY = if (tablet) -60 else -20
                }

                10 -> {
                    iconPosition = AdPosition.IconPosition.BottomRight
                    iconMarginX = 0
                    if (tablet) {
                        iconMarginY = 10
                    } else {
                        // keep the logo clear of the display cutout (inset in dp)
                        var inset = 0
                        // The cutout is only queried on API 29 and later; on older versions, or
                        // with no cutout reported, the inset stays 0. The non-null activity
                        // assertion throws when no activity is held, and the catch turns that into
                        // a log entry.
                        try {
                            if (Build.VERSION.SDK_INT >= 29) {
                                val safe: DisplayCutout? =
                                    ActivityHolder.instance.activity!!
                                        .windowManager.defaultDisplay.cutout
                                val metrics: DisplayMetrics =
                                    Resources.getSystem().displayMetrics
                                if (safe != null) {
                                    // safeInsetBottom is in pixels and dividing by density gives
                                    // dp. For example, 84 px at density 2.75 is 30.5 and rounds to
                                    // 31.
                                    inset = Math.round(safe.safeInsetBottom / metrics.density)
                                }
                            }
                        } catch (e: Exception) {
                            Logger2.e(
                                "Audio:", "Error in setting oblatec audio ads UI",
                                e
                            )
                        }
                        // Adds 10 dp of clearance with a floor of 15. The 31 dp inset gives 41,
                        // while no cutout gives max(10, 15) = 15.
                        iconMarginY = max((inset + 10).toDouble(), 15.0).toInt()
                    }
                }

                else -> {
                    iconPosition = AdPosition.IconPosition.CenterRight
                    iconMarginX = 0
                    iconMarginY = if (tablet) -60 else -20
                }
            }

            9, 14 -> {
                iconPosition = AdPosition.IconPosition.CenterRight
                if (tablet) {
                    iconMarginX = 0
                    iconMarginY = -60
                } else {
                    iconMarginX = 0
                    iconMarginY = -20
                }
            }

            // Variant 7 anchors at the top center, variant 10 at the bottom right, and any other
            // variant at the top right; only phones read the cutout.
            22 -> if (uiVariant == 7) {
                iconPosition = AdPosition.IconPosition.TopCenter
                iconMarginX = 0
                if (tablet) {
                    iconMarginY = 70
                } else {
                    var inset = 0
                    try {
                        if (Build.VERSION.SDK_INT >= 29) {
                            val safe: DisplayCutout? =
                                ActivityHolder.instance.activity!!
                                    .windowManager.defaultDisplay.cutout
                            val metrics: DisplayMetrics =
                                Resources.getSystem().displayMetrics
                            if (safe != null) {
                                inset = Math.round(safe.safeInsetTop / metrics.density)
                            }
                        }
                    } catch (e: Exception) {
                        Logger2.e(
                            "Audio:", "Oblatec: exception while updating Oblatec logo ad position",
                            e
                        )
                    }
                    // Only a floor is applied here, with no added clearance: a 29 dp top inset
                    // stays 29, and a zero inset gives 25.
                    iconMarginY = max(inset, 25)
                }
            } else if (uiVariant == 10) {
                iconPosition = AdPosition.IconPosition.BottomRight
                iconMarginX = 0
                if (tablet) {
                    iconMarginY = 10
                } else {
                    var inset = 0
                    try {
                        if (Build.VERSION.SDK_INT >= 29) {
                            val safe: DisplayCutout? =
                                ActivityHolder.instance.activity!!
                                    .windowManager.defaultDisplay.cutout
                            val metrics: DisplayMetrics =
                                Resources.getSystem().displayMetrics
                            if (safe != null) {
                                inset = Math.round(safe.safeInsetBottom / metrics.density)
                            }
                        }
                    } catch (e: Exception) {
                        Logger2.e(
                            "Audio:", "Oblatec: exception while updating Oblatec logo ad position",
                            e
                        )
                    }
                    // Same rule as the bottom-right case for codes 11, 15 and 31: the inset plus
                    // 10 dp, but at least 15.
                    iconMarginY = max(inset + 10, 15)
                }
            } else {
                iconPosition = AdPosition.IconPosition.TopRight
                iconMarginX = 0
                if (tablet) {
                    iconMarginY = 135
                } else {
                    var inset = 0
                    try {
                        if (Build.VERSION.SDK_INT >= 29) {
                            val safe: DisplayCutout? =
                                ActivityHolder.instance.activity!!
                                    .windowManager.defaultDisplay.cutout
                            val metrics: DisplayMetrics =
                                Resources.getSystem().displayMetrics
                            if (safe != null) {
                                inset = Math.round(safe.safeInsetTop / metrics.density)
                            }
                        }
                    } catch (e: Exception) {
                        Logger2.e(
                            "Audio:", "Oblatec: exception while updating Oblatec logo ad position",
                            e
                        )
                    }
                    // Adds 40 dp to the top inset with a floor of 70. A 29 dp inset gives 69,
                    // which is raised to 70, while a 40 dp inset gives 80.
                    iconMarginY = max((inset + 40).toDouble(), 70.0).toInt()
                }
            }

            else -> {
                iconPosition = AdPosition.IconPosition.TopLeft
                iconMarginX = 0
                iconMarginY = 0
            }
        }
        // Set after the switch so every position code gets a size: 70 on phones and 90 on tablets.
        iconSize = 70
        if (tablet) {
            iconSize = 90
        }
    }
}
