package V1

/** Secret key bytes. */
class a_2(private val bytes: ByteArray) {
    /** A copy of the key bytes. */
    fun b(): ByteArray = bytes.copyOf()
}
