package z

import android.content.res.Resources

/** The cache key: equal when the resources and the theme are. */
data class i_2(val a: Resources, val b: Resources.Theme?)
