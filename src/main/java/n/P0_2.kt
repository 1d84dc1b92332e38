/*
 * Hands out drawables through one shared instance, created once when the companion loads; c asks
 * the given context for the drawable id.
 */
package n

import android.content.Context
import android.graphics.drawable.Drawable

/** Drawable lookup through one shared instance. */
class P0_2 {
    fun c(context: Context, id: Int): Drawable? = context.getDrawable(id)

    companion object {
        private val instance = P0_2()

        @JvmStatic
        fun b(): P0_2 = instance
    }
}
