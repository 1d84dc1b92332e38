package V1

/** Secret key bytes. */
class a_2(private val a: ByteArray) {
    /** A copy of the key bytes. */
    fun b(): ByteArray = a.copyOf()
}
