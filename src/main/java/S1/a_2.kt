package S1

import R1.c_2
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/** The pure-Java AES-CMAC fallback; a key that AES can't take throws a GeneralSecurityException. */
class a_2(key: ByteArray) : c_2 {
    private val cipher: Cipher = Cipher.getInstance("AES/ECB/NoPadding").apply {
        init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"))
    }
}
