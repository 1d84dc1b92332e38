package E

import android.os.Parcel
import android.os.Parcelable
import com.auth0.android.provider.CustomTabsOptions

object c_2 {
    /** Reads a CustomTabsOptions with the typed call of SDK 33 and up. */
    @JvmStatic
    fun e(parcel: Parcel, loader: ClassLoader?): Parcelable? =
        parcel.readParcelable(loader, CustomTabsOptions::class.java)
}
