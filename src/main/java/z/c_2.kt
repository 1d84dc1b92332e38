package z

import android.content.res.ColorStateList
import android.content.res.Resources
import org.xmlpull.v1.XmlPullParser

object c_2 {
    /** Inflates a color state list from its XML. */
    @JvmStatic
    fun a(resources: Resources, parser: XmlPullParser, theme: Resources.Theme?): ColorStateList =
        ColorStateList.createFromXml(resources, parser, theme)
}
