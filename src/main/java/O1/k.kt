package O1

import java.security.Provider
import java.security.Security

object k {
    /** The installed Conscrypt provider, under any of its names, or null. */
    @JvmStatic
    fun a(): Provider? =
        listOf("GmsCore_OpenSSL", "AndroidOpenSSL", "Conscrypt").firstNotNullOfOrNull { Security.getProvider(it) }
}
