package t4

import java.util.regex.Pattern

/** A parsed media type: the whole string [a] and its parameter names and values, alternating, in [b]. */
class r_2(val a: String, val b: Array<String>) {
    companion object {
        private const val TOKEN = "([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)"
        private const val QUOTED = "\"([^\"]*)\""

        /** Type "/" subtype: groups 1 and 2. */
        @JvmField
        val c: Pattern = Pattern.compile("$TOKEN/$TOKEN")

        /** One parameter: group 1 the name, group 2 a token value, group 3 a quoted value. */
        @JvmField
        val d: Pattern = Pattern.compile(";\\s*(?:$TOKEN=(?:$TOKEN|$QUOTED))?")
    }
}
