package androidx.datastore.preferences.protobuf

import java.io.IOException

/** Thrown when bytes are no valid UTF-8. */
class z_2(message: String) : IOException(message)
