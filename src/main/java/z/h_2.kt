package z

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources

/** A cached color state list, with the configuration it was stored under and its theme's hash (0 for none). */
class h_2(val a: ColorStateList, val b: Configuration, theme: Resources.Theme?) {
    val c = theme?.hashCode() ?: 0
}
