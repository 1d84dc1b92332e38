package android.support.v4.media.session

object a_2 {
    /** Returns the entry of [values] nearest to [value], the first on a tie; [value] when there is none. */
    @JvmStatic
    fun K(values: IntArray, value: Int): Int = values.minByOrNull { Math.abs(it.toLong() - value) } ?: value
}
