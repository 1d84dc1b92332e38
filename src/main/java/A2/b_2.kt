package A2

import R1.c_2
import java.security.Provider
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * AES-CMAC primitives: built from a key and a provider, it holds the provider's initialised
 * "AESCMAC" Mac; built from a kind and two primitives, kind 22 is the pair that prefers [preferred].
 */
class b_2 private constructor(
    private val kind: Int,
    private val fallback: c_2?,
    private val preferred: c_2?,
    private val mac: Mac?
) : c_2 {

    constructor(key: ByteArray, provider: Provider) :
        this(0, null, null, Mac.getInstance("AESCMAC", provider).apply { init(SecretKeySpec(key, "AES")) })

    constructor(kind: Int, fallback: c_2, preferred: c_2) : this(kind, fallback, preferred, null)
}
