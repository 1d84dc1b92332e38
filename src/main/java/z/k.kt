package z

import android.util.SparseArray
import android.util.TypedValue
import java.util.WeakHashMap

/** State shared by the color-state-list lookups: a TypedValue per thread, and the cache guarded by [c]. */
object k {
    @JvmField
    val a = ThreadLocal<TypedValue>()

    @JvmField
    val b = WeakHashMap<i_2, SparseArray<h_2>>(0)

    @JvmField
    val c = Any()
}
