package f2

import android.os.Build
import android.os.ext.SdkExtensions

object A_2 {
    /** The platform's SDK extension version for R. */
    @JvmStatic
    fun a(): Int = SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R)
}
