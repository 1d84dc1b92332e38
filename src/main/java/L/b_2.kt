package L

import android.widget.EdgeEffect

/** EdgeEffect calls that exist from SDK 31 on. */
object b_2 {
    @JvmStatic
    fun b(effect: EdgeEffect): Float = effect.distance

    @JvmStatic
    fun c(effect: EdgeEffect, deltaDistance: Float, displacement: Float): Float =
        effect.onPullDistance(deltaDistance, displacement)
}
