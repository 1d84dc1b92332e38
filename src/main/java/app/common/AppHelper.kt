/*
 * Gathers unrelated static helpers on the companion of an abstract base class: coroutine-context
 * element lookups, overscroll edge-effect calls that differ by SDK level, HTTP status-line and
 * media-type parsing, audio codec format negotiation, copying content URIs into files, building a
 * key-based primitive that prefers a provider-backed variant, themed color-state-list lookup, and
 * byte-buffer checks. The helpers are independent of one another and of AppHelper instances. The
 * only shared state is the color-state-list cache and thread-local TypedValue reached through z.k,
 * whose cache is guarded by the lock z.k.c. Subclasses supply the abstract callback and UTF-8
 * conversion hooks, while b() and c() do nothing.
 */
package app.common

import G2.D_2

import I.S_2

import L.b_2

import R1.c_2

import android.content.ContentResolver
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.os.BadParcelableException
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log
import android.util.Range
import android.util.SparseArray
import android.util.TypedValue
import android.webkit.MimeTypeMap
import android.widget.EdgeEffect

import androidx.datastore.preferences.protobuf.InvalidProtocolBufferException

import com.auth0.android.provider.CustomTabsOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.TaskCompletionSource

import d0.V_2

import f2.A_2

import java.io.EOFException
import java.io.File
import java.io.FileOutputStream
import java.net.ProtocolException
import java.security.GeneralSecurityException
import java.util.UUID

import javax.crypto.Mac

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit

import n.P0_2

import okhttp3.Protocol
import okhttp3.internal.http.StatusLine

import okio.Buffer

import t3.d_2

import t4.r_2

/**
 * Abstract base for S_2 and c_2 implementations; b() and c() are empty so subclasses only
 * implement the abstract hooks, and the V_2 constructor keeps nothing from its argument.
 */
abstract class AppHelper : S_2, c_2 {

    constructor(operation: V_2)

    constructor()

    override fun b() {}

    override fun c() {}

    open fun isAvailable(): Boolean = throw NullPointerException()

    abstract fun handleError(error: Throwable)

    abstract fun accept(value: D_2)

    @Throws(InvalidProtocolBufferException::class)
    abstract fun decodeUtf8(bytes: ByteArray, index: Int, size: Int): String

    abstract fun encodeUtf8(input: String, out: ByteArray, offset: Int, length: Int): Int

    companion object {

        /**
         * Kotlin's lazy with no mode argument is synchronized, so the initializer runs at most
         * once even when several threads read the value.
         */
        @JvmStatic
        fun <T> createLazy(initializer: () -> T): Lazy<T> = lazy(initializer)

        /**
         * Treats the element as a one-element context: removing its own key leaves
         * EmptyCoroutineContext, and any other key leaves the element unchanged.
         */
        @JvmStatic
        fun minusKey(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext {
            return if (element.key == key) EmptyCoroutineContext else element
        }

        @JvmStatic
        fun getElement(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext.Element? {
            if (element.key == key) {
                return element
            }
            return null
        }

        @JvmStatic
        fun onPullDistance(effect: EdgeEffect, deltaDistance: Float, displacement: Float): Float {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                return b_2.c(effect, deltaDistance, displacement)
            }
            effect.onPull(deltaDistance, displacement)
            return deltaDistance
        }

        @JvmStatic
        fun getDistance(effect: EdgeEffect): Float {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                return b_2.b(effect)
            }
            return 0.0f
        }

        /** Parses an HTTP/1.x or ICY status line such as "HTTP/1.1 200 OK". */
        @JvmStatic
        @Throws(ProtocolException::class)
        fun parseStatusLine(statusLine: String): StatusLine {
            val codeStart: Int
            var protocol = Protocol.HTTP_1_0
            // "HTTP/1.x " takes nine characters, so the code starts at index 9; "ICY " takes four,
            // so it starts at index 4 and the protocol stays HTTP_1_0.
            if (statusLine.startsWith("HTTP/1.")) {
                if (statusLine.length < 9 || statusLine[8] != ' ') {
                    throw ProtocolException("Unexpected status line: $statusLine")
                }
                codeStart = 9
                // Subtracting '0' turns the digit character into its value: '1' gives 1 and selects
                // HTTP_1_1, '0' keeps HTTP_1_0, and anything else is rejected.
                val httpMinorVersion = statusLine[7] - '0'
                if (httpMinorVersion != 0) {
                    if (httpMinorVersion != 1) {
                        throw ProtocolException("Unexpected status line: $statusLine")
                    }
                    protocol = Protocol.HTTP_1_1
                }
            } else {
                if (!statusLine.startsWith("ICY ")) {
                    throw ProtocolException("Unexpected status line: $statusLine")
                }
                codeStart = 4
            }
            // The status code is always exactly three characters: for "HTTP/1.1 200 OK" codeStart
            // is 9, codeEnd is 12 and the code is 200.
            val codeEnd = codeStart + 3
            if (statusLine.length < codeEnd) {
                throw ProtocolException("Unexpected status line: $statusLine")
            }
            val code = try {
                statusLine.substring(codeStart, codeEnd).toInt()
            } catch (e: NumberFormatException) {
                throw ProtocolException("Unexpected status line: $statusLine")
            }
            var message = ""
            // The message is optional; if text follows the code it must start with a space, so
            // "HTTP/1.1 200 OK" gives the message "OK", while "HTTP/1.1 200" gives an empty one.
            if (statusLine.length > codeEnd) {
                if (statusLine[codeEnd] != ' ') {
                    throw ProtocolException("Unexpected status line: $statusLine")
                }
                message = statusLine.substring(codeStart + 4)
            }
            return StatusLine(protocol, code, message)
        }

        /** Reads the rotation of the first image track and stores the oriented size and rotation. */
        @JvmStatic
        fun readHeifRotation(metadata: d_2, extractor: MediaExtractor) {
            try {
                var rotation = 0
                for (index in 0 until extractor.trackCount) {
                    val format = extractor.getTrackFormat(index)
                    val mime = format.getString(MediaFormat.KEY_MIME)
                    if (mime != null && mime.startsWith("image/")) {
                        if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                            rotation = format.getInteger(MediaFormat.KEY_ROTATION)
                        }
                        var first = metadata.g
                        var second = metadata.f
                        // For rotation 0 or 180, f goes to b and g goes to a; for 90 or 270, g
                        // goes to b and f goes to a. The rotation is always stored in c.
                        if (rotation != 90 && rotation != 270) {
                            val swap = second
                            second = first
                            first = swap
                        }
                        metadata.b = first
                        metadata.a = second
                        metadata.c = rotation
                        return
                    }
                }
            } catch (e: Exception) {
                Log.e("MediaMetadataReader", "Failed to decode HEIF image using MediaExtractor", e)
            }
        }

        @JvmStatic
        fun readParcelableCompat(parcel: Parcel, loader: ClassLoader?): Parcelable? {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                return E.c_2.e(parcel, loader)
            }
            @Suppress("DEPRECATION")
            val parcelable = parcel.readParcelable<Parcelable>(loader)
            // A null parcelable passes through, but any non-null object that is not a
            // CustomTabsOptions fails with BadParcelableException.
            if (parcelable != null && parcelable !is CustomTabsOptions) {
                throw BadParcelableException(
                    "Parcelable " + parcelable.javaClass.toString() +
                        " is not a subclass of required class " + CustomTabsOptions::class.java.name +
                        " provided in the parameter"
                )
            }
            return parcelable
        }

        @JvmStatic
        fun setOfElements(vararg elements: Any?): Set<Any?> = setOf(*elements)

        @JvmStatic
        fun setResultOrApiException(status: Status, result: Parcelable?, source: TaskCompletionSource<Parcelable?>) {
            if (status.isSuccess) {
                source.setResult(result)
                return
            }
            // A status that has a resolution becomes a ResolvableApiException, so the caller can
            // start that resolution; any other failure becomes a plain ApiException.
            source.setException(if (status.hasResolution()) ResolvableApiException(status) else ApiException(status))
        }

        @JvmStatic
        fun step(progression: IntProgression, step: Int): IntProgression {
            require(step > 0) { "Step must be positive, was: $step." }
            return IntProgression.fromClosedRange(
                progression.first,
                progression.last,
                if (progression.step > 0) step else -step
            )
        }

        @JvmStatic
        fun until(start: Int, end: Int): IntRange {
            // Guards the end - 1 below: at Int.MIN_VALUE it would wrap to Int.MAX_VALUE and
            // produce a huge range instead of an empty one.
            if (end <= Int.MIN_VALUE) {
                return IntRange.EMPTY
            }
            return IntRange(start, end - 1)
        }

        @JvmStatic
        fun wrapError(error: Throwable): ArrayList<Any?> {
            val details = ArrayList<Any?>(3)
            details.add(error.toString())
            details.add(error.javaClass.simpleName)
            details.add("Cause: " + error.cause + ", Stacktrace: " + Log.getStackTraceString(error))
            return details
        }

        @JvmStatic
        fun logTask(task: w4.a_2, queue: w4.b_2, message: String) {
            // Pads the message with trailing spaces to 22 characters, so the task field lines up
            // across log lines.
            w4.c_2.i.fine(queue.b + " " + String.format("%-22s", message) + ": " + task.a)
        }

        /**
         * Clamps bitrate, sample rate and channel count to what the codec supports when the format
         * is not supported as given, and copies the accepted values into [config].
         */
        @JvmStatic
        fun adjustAudioFormat(
            capabilities: MediaCodecInfo.CodecCapabilities,
            config: i3.c_2,
            format: MediaFormat
        ): Boolean {
            // The format is edited in place and checked a second time; the clamped values stay in
            // it even if the codec still rejects it.
            var supported = capabilities.isFormatSupported(format)
            if (!supported) {
                val audioCapabilities = capabilities.audioCapabilities
                if (audioCapabilities != null) {
                    format.setInteger(
                        MediaFormat.KEY_BIT_RATE,
                        clamp(audioCapabilities.bitrateRange, format.getInteger(MediaFormat.KEY_BIT_RATE))
                    )
                    if (audioCapabilities.supportedSampleRates != null) {
                        val supportedSampleRates = audioCapabilities.supportedSampleRates
                        format.setInteger(
                            MediaFormat.KEY_SAMPLE_RATE,
                            android.support.v4.media.session.a_2.K(
                                supportedSampleRates,
                                format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                            )
                        )
                    }
                    // The channel count is clamped to between 1 and the codec's maximum input
                    // channels, so a request for 8 channels with a maximum of 2 becomes 2.
                    format.setInteger(
                        MediaFormat.KEY_CHANNEL_COUNT,
                        clamp(
                            Range(1, audioCapabilities.maxInputChannelCount),
                            format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                        )
                    )
                }
                supported = capabilities.isFormatSupported(format)
            }
            // Values go into config only when the final format is accepted; bitrate is copied only
            // if the key exists.
            if (supported) {
                config.c = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                config.d = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                    config.b = format.getInteger(MediaFormat.KEY_BIT_RATE)
                }
            }
            return supported
        }

        @JvmStatic
        fun arrayRangeEquals(aOffset: Int, bOffset: Int, byteCount: Int, a: ByteArray, b: ByteArray): Boolean {
            // No bounds are checked beforehand, so an offset that runs past either array throws; a
            // byteCount of 0 always returns true.
            for (index in 0 until byteCount) {
                if (a[index + aOffset] != b[index + bOffset]) {
                    return false
                }
            }
            return true
        }

        @JvmStatic
        fun clamp(range: Range<Int>, value: Int): Int {
            if (range.lower > value) {
                return range.lower
            }
            if (range.upper < value) {
                return range.upper
            }
            return value
        }

        @JvmStatic
        fun requireNonNull(value: Any?, message: String) {
            if (value == null) {
                throw NullPointerException(message)
            }
        }

        @JvmStatic
        fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
            // OR-ing the two values is negative if either one is negative. Comparing size - offset
            // instead of offset + byteCount avoids overflow: size 10, offset 4, byteCount 7 fails
            // because 6 < 7.
            if ((offset or byteCount) < 0L || offset > size || size - offset < byteCount) {
                throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
            }
        }

        @JvmStatic
        fun convertDurationUnit(value: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long {
            // TimeUnit.convert truncates toward zero and saturates at Long.MIN_VALUE or
            // Long.MAX_VALUE on overflow.
            return targetUnit.toTimeUnit().convert(value, sourceUnit.toTimeUnit())
        }

        /**
         * Copies the content behind [uri] into a uniquely named file in the `shared` folder of
         * [directory]; returns null when nothing could be copied.
         */
        @JvmStatic
        fun copyUriToFile(uri: Uri, resolver: ContentResolver, directory: File): Map<String, String>? {
            return try {
                val mimeType = resolver.getType(uri)
                // A failing name query only loses the display name; the copy still goes ahead.
                val displayName = try {
                    resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                        if (cursor.moveToFirst()) {
                            val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                            if (index >= 0) cursor.getString(index) else null
                        } else {
                            null
                        }
                    }
                } catch (e: Exception) {
                    null
                }

                // "photo.jpg" gives "jpg". A name with no dot or a trailing dot gives an empty
                // extension, so the extension comes from the MIME type instead.
                val extension = displayName?.substringAfterLast('.', "")?.takeIf { it.isNotEmpty() }
                    ?: mimeType?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }

                val dir = File(directory, "shared").apply { mkdirs() }
                val suffix = extension?.let { ".$it" }.orEmpty()
                // A random UUID name avoids clashes between copies with the same display name; the
                // file gets no suffix when no extension is found.
                val targetFile = File(dir, "${UUID.randomUUID()}$suffix")

                // Returning here happens before the output stream opens, so no empty target file
                // is created.
                val input = resolver.openInputStream(uri) ?: return null
                input.use {
                    try {
                        FileOutputStream(targetFile).use { output ->
                            val buffer = ByteArray(8192)
                            var read = input.read(buffer)
                            while (read >= 0) {
                                output.write(buffer, 0, read)
                                read = input.read(buffer)
                            }
                        }
                    } catch (e: Exception) {
                        // A copy that fails partway is deleted, as an empty one is.
                        targetFile.delete()
                        throw e
                    }
                }

                // An empty copy counts as failure: the file is deleted and null is returned, just
                // as when an exception is thrown.
                if (targetFile.length() == 0L) {
                    targetFile.delete()
                    return null
                }

                buildFileInfo(targetFile.absolutePath, mimeType, displayName)
            } catch (e: Exception) {
                null
            }
        }

        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun createPrimitive(key: R1.a_2): c_2 {
            // The fallback is always built first, so any GeneralSecurityException from the
            // provider path still yields a working primitive.
            val keyData = key.g
            val fallback = S1.a_2((keyData.g as V1.a_2).b())
            return try {
                val provider = O1.k.a() ?: throw GeneralSecurityException("Conscrypt not available")
                // The returned Mac is discarded; the call only throws when the provider cannot
                // supply AESCMAC, which sends control to the fallback.
                Mac.getInstance("AESCMAC", provider)
                val conscrypt = A2.b_2((keyData.g as V1.a_2).b(), provider)
                A2.b_2(22, fallback, conscrypt)
            } catch (e: GeneralSecurityException) {
                fallback
            }
        }

        @JvmStatic
        fun buildFileInfo(path: String, mimeType: String?, filename: String?): Map<String, String> =
            mapOf(
                "kind" to "file",
                "path" to path,
                "mimeType" to (mimeType ?: "application/octet-stream"),
                "filename" to (filename ?: File(path).name)
            )

        /** Formats a nanosecond duration rounded to s, ms or \u00b5s, padded to six characters. */
        @JvmStatic
        fun formatDuration(ns: Long): String {
            // Cut-offs at 999,500 and 999,500,000 stop rounding from showing 1000 µs or 1000 ms:
            // 999,499 ns gives "999 µs" and 999,500 ns gives "1 ms". Negative values subtract half
            // a unit because integer division truncates toward zero. For example, 1,500,000 ns
            // becomes (1,500,000 + 500,000) / 1,000,000 = 2, padded to "  2 ms". The "s " unit has
            // a trailing space so it is the same width as the two-character units.
            val text = when {
                ns <= -999_500_000L -> "${(ns - 500_000_000) / 1_000_000_000} s "
                ns <= -999_500L -> "${(ns - 500_000) / 1_000_000} ms"
                ns <= 0L -> "${(ns - 500) / 1000} \u00b5s"
                ns < 999_500L -> "${(ns + 500) / 1000} \u00b5s"
                ns < 999_500_000L -> "${(ns + 500_000) / 1_000_000} ms"
                else -> "${(ns + 500_000_000) / 1_000_000_000} s "
            }
            return String.format("%6s", text)
        }

        @JvmStatic
        fun parseMediaType(value: String): r_2 {
            val typeSubtype = r_2.c.matcher(value)
            require(typeSubtype.lookingAt()) { "No subtype found for: \"$value\"" }

            val parameterNamesAndValues = ArrayList<String>()
            val parameter = r_2.d.matcher(value)
            // Each parameter match is anchored where the previous match ended, so every character
            // after the type must be consumed by a parameter match or parsing fails.
            var start = typeSubtype.end()
            while (start < value.length) {
                parameter.region(start, value.length)
                require(parameter.lookingAt()) {
                    "Parameter is not formatted correctly: \"${value.substring(start)}\" for: \"$value\""
                }
                val name = parameter.group(1)
                // A match without a name group moves past the matched text and records nothing.
                if (name == null) {
                    start = parameter.end()
                    continue
                }
                var parameterValue = parameter.group(2)
                if (parameterValue == null) {
                    parameterValue = parameter.group(3)
                } else if (parameterValue.startsWith("'") && parameterValue.endsWith("'") && parameterValue.length > 2) {
                    parameterValue = parameterValue.substring(1, parameterValue.length - 1)
                }
                // Names and values are stored alternately in one flat list, so each name sits at
                // an even index and its value follows it.
                parameterNamesAndValues.add(name)
                parameterNamesAndValues.add(parameterValue)
                start = parameter.end()
            }
            return r_2(value, parameterNamesAndValues.toTypedArray())
        }

        /** Returns a themed color state list, using and filling the shared cache. */
        @JvmStatic
        fun getColorStateList(context: Context, id: Int): ColorStateList? {
            val resources = context.resources
            val theme = context.theme
            val key = z.i_2(resources, theme)
            var cached: ColorStateList? = null
            // Only the cache lookup runs under the lock; inflation runs outside it.
            synchronized(z.k.c) {
                val entries = z.k.b.get(key)
                if (entries != null && entries.size() > 0) {
                    val entry = entries.get(id)
                    if (entry != null) {
                        // An entry is reused only if it was stored under an equal configuration
                        // and the same theme hash, with 0 standing for no theme; a stale entry is
                        // removed so it will be replaced.
                        if (entry.b.equals(resources.configuration) &&
                            (theme == null && entry.c == 0 || theme != null && entry.c == theme.hashCode())
                        ) {
                            cached = entry.a
                        } else {
                            entries.remove(id)
                        }
                    }
                }
            }
            if (cached != null) {
                return cached
            }

            // Each thread reuses one TypedValue, so repeated lookups on that thread do not
            // allocate a new one.
            val threadLocal = z.k.a
            var value: TypedValue? = threadLocal.get()
            if (value == null) {
                value = TypedValue()
                threadLocal.set(value)
            }
            resources.getValue(id, value, true)

            var inflated: ColorStateList? = null
            val type = value.type
            // A plain color int is not inflated here; it goes straight to the framework at the end
            // and is never cached.
            if (type < TypedValue.TYPE_FIRST_COLOR_INT || type > TypedValue.TYPE_LAST_COLOR_INT) {
                val parser = resources.getXml(id)
                try {
                    inflated = z.c_2.a(resources, parser, theme)
                } catch (e: Exception) {
                    Log.w("ResourcesCompat", "Failed to inflate ColorStateList, leaving it to the framework", e)
                }
            }

            if (inflated != null) {
                // Two threads that miss together may both inflate; the later append replaces the
                // earlier entry for the same id.
                synchronized(z.k.c) {
                    val cache = z.k.b
                    var entries = cache.get(key)
                    if (entries == null) {
                        entries = SparseArray()
                        cache.put(key, entries)
                    }
                    entries.append(id, z.h_2(inflated, key.a.configuration, theme))
                }
                return inflated
            }
            return resources.getColorStateList(id, theme)
        }

        @JvmStatic
        fun getDrawable(context: Context, id: Int): Drawable? {
            return P0_2.b().c(context, id)
        }

        /** Maps a biometric error code to its message string. */
        @JvmStatic
        fun getErrorString(context: Context?, errorCode: Int): String {
            // Without a context no resources can be read, so an empty string is returned.
            if (context == null) {
                return ""
            }
            return when (errorCode) {
                1 -> context.getString(2131689539)
                // Codes 7 and 9 share one message; unknown codes are logged and given a default
                // message.
                7, 9 -> context.getString(2131689541)
                10 -> context.getString(2131689543)
                11 -> context.getString(2131689542)
                12 -> context.getString(2131689540)
                else -> {
                    Log.e("BiometricUtils", "Unknown error code: $errorCode")
                    context.getString(2131689533)
                }
            }
        }

        @JvmStatic
        fun maxPickImageCount(options: J3.e_2): Int {
            val requested = options.c
            val sdk = Build.VERSION.SDK_INT
            // There is no platform limit below SDK 30, or on SDK 30–32 when A_2.a() is below 2;
            // otherwise the system picker limit applies.
            val limit = if (sdk < Build.VERSION_CODES.TIRAMISU && (sdk < Build.VERSION_CODES.R || A_2.a() < 2)) {
                Int.MAX_VALUE
            } else {
                MediaStore.getPickImagesMaxLimit()
            }
            // A null request, or one at or above the limit, yields the limit. For example, a
            // request of 5 with a limit of 100 gives 5.
            if (requested != null && requested < limit) {
                return Math.toIntExact(requested)
            }
            return limit
        }

        /** Checks the first 16 code points of at most 64 bytes for control characters. */
        @JvmStatic
        fun isProbablyUtf8(buffer: Buffer): Boolean {
            try {
                val prefix = Buffer()
                val size = buffer.size
                // Copying up to 64 bytes into a separate buffer leaves the caller's buffer
                // unconsumed.
                buffer.copyTo(prefix, 0L, if (size <= 64L) size else 64L)
                for (index in 0 until 16) {
                    if (prefix.exhausted()) {
                        break
                    }
                    // An empty buffer returns true, and at most 16 code points are examined.
                    val codePoint = prefix.readUtf8CodePoint()
                    if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                        return false
                    }
                }
                return true
            } catch (e: EOFException) {
            }
            return false
        }
    }
}
