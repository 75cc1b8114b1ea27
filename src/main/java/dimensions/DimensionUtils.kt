package dimensions

import android.content.Context
import kotlin.math.roundToInt

object DimensionUtils {
    fun dpToPx(dp: Float, context: Context): Float = dp * context.resources.displayMetrics.density

    fun dpToPx(dp: Int, context: Context): Int = dpToPx(dp.toFloat(), context).roundToInt()
}
