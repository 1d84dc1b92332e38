/*
 * Robolectric unit tests pin down AppHelper's behaviour by calling each helper with fixed inputs
 * and checking the exact results the assertions expect. Most tests stand alone and build their own
 * inputs; they share only the application context and a TemporaryFolder that is fresh for each
 * test. Two tests touch shared state: the logging test raises the level of a static logger and
 * adds a handler, then undoes both in finally, and the copy test must register its content
 * provider before it resolves any URI. The nested FileProvider and RecordingEdgeEffect give fixed,
 * traceable answers, so a result shows which argument reached them.
 */
package app.common

import android.app.PendingIntent
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Color
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.os.Parcel
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Range
import android.widget.EdgeEffect
import com.auth0.android.provider.CustomTabsOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.TaskCompletionSource
import java.io.File
import java.net.ProtocolException
import java.security.GeneralSecurityException
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.time.DurationUnit
import okhttp3.Protocol
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

/**
 * Robolectric provides the Android framework classes, the application and the shadows used below,
 * such as ShadowMediaExtractor and MediaCodecInfoBuilder.
 */
@RunWith(RobolectricTestRunner::class)
class AppHelperTest {

    /**
     * The folder is created before each test and deleted after it, so the files written by
     * copyUriToFile do not outlive their test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * A getter rather than a stored value, so each read returns the application Robolectric set up
     * for the running test.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * A key of its own, so a lookup by ContinuationInterceptor cannot match the test element.
     */
    private object TestKey : CoroutineContext.Key<CoroutineContext.Element>

    /** Answers that show a call reached it. */
    private class RecordingEdgeEffect(context: Context) : EdgeEffect(context) {
        // A fixed value that EdgeEffect would not return by itself, so getting 0.25 back shows the
        // call reached this override.
        override fun getDistance(): Float = 0.25f

        // With deltaDistance 0.5 and displacement 0.5 this returns 0.5 * 2 + 0.5 = 1.5, the value
        // the test expects.
        override fun onPullDistance(deltaDistance: Float, displacement: Float): Float = deltaDistance * 2 + displacement
    }

    /** Serves the file at the URI's path, typed by its "type" query parameter. */
    class FileProvider : ContentProvider() {
        /**
         * Returning true reports the provider as loaded.
         */
        override fun onCreate() = true

        /**
         * Takes the type from the "type" query parameter; a URI without that parameter, as in the
         * empty-file case, has a null type.
         */
        override fun getType(uri: Uri): String? = uri.getQueryParameter("type")

        /**
         * Returns a one-row cursor whose only column is the display name, taken from the URI's
         * last path segment, for example "photo.jpg". The projection, selection and order are
         * ignored.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }

        /**
         * Opens the URI's path read-only; the query string is not part of the path, so "?type=..."
         * never reaches the file name. A URI without a path throws on the !!.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.MODE_READ_ONLY)

        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null

        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /**
     * The initializer runs on the first read only: two reads both give 1, and the counter stays at
     * 1.
     */
    @Test
    fun createLazyRunsItsInitializerOnce() {
        var runs = 0
        val value = AppHelper.createLazy { ++runs }
        assertEquals(1, value.value)
        assertEquals(1, value.value)
        assertEquals(1, runs)
    }

    /**
     * A single element acts as a context that holds only itself. Removing its own key leaves
     * EmptyCoroutineContext, removing another key returns the element unchanged, and a lookup
     * answers only for its own key.
     */
    @Test
    fun elementActsAsOneElementContext() {
        val element = object : AbstractCoroutineContextElement(TestKey) {}
        assertSame(EmptyCoroutineContext, AppHelper.minusKey(element, TestKey))
        assertSame(element, AppHelper.minusKey(element, ContinuationInterceptor))
        assertSame(element, AppHelper.getElement(element, TestKey))
        assertNull(AppHelper.getElement(element, ContinuationInterceptor))
    }

    /**
     * Both helpers return the override's answer: 1.5 from onPullDistance and 0.25 from
     * getDistance.
     */
    @Test
    fun edgeEffectCallsArePassedOn() {
        val effect = RecordingEdgeEffect(context)
        assertEquals(1.5f, AppHelper.onPullDistance(effect, 0.5f, 0.5f))
        assertEquals(0.25f, AppHelper.getDistance(effect))
    }

    /**
     * The expected results are these. "HTTP/1.0 404" with no text gives an empty message, and an
     * "ICY" line counts as HTTP/1.0. The loop rejects an unknown protocol, minor version 2, a
     * two-digit code, a non-digit in the code and a code not followed by a space.
     */
    @Test
    fun parseStatusLine() {
        val http11 = AppHelper.parseStatusLine("HTTP/1.1 200 OK")
        assertEquals(Protocol.HTTP_1_1, http11.protocol)
        assertEquals(200, http11.code)
        assertEquals("OK", http11.message)
        val http10 = AppHelper.parseStatusLine("HTTP/1.0 404")
        assertEquals(Protocol.HTTP_1_0, http10.protocol)
        assertEquals(404, http10.code)
        assertEquals("", http10.message)
        val icy = AppHelper.parseStatusLine("ICY 200 OK")
        assertEquals(Protocol.HTTP_1_0, icy.protocol)
        assertEquals("OK", icy.message)
        for (line in listOf("SPDY/3 200 OK", "HTTP/1.2 200 OK", "HTTP/1.1 20", "HTTP/1.1 2x0 OK", "HTTP/1.1 200-OK")) {
            assertThrows(line, ProtocolException::class.java) { AppHelper.parseStatusLine(line) }
        }
    }

    /**
     * Each call registers a MediaFormat track under its own path, so the two extractors do not
     * share tracks, and presets f = 640 and g = 480. With rotation 90 the test expects a, b, c =
     * 640, 480, 90; with no rotation key it expects 480, 640, 0.
     */
    @Test
    fun readHeifRotationSwapsSizeForQuarterTurns() {
        fun read(path: String, rotation: Int?): t3.d_2 {
            val format = MediaFormat().apply {
                setString(MediaFormat.KEY_MIME, "image/vnd.android.heic")
                rotation?.let { setInteger(MediaFormat.KEY_ROTATION, it) }
            }
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, ByteArray(0))
            val extractor = MediaExtractor().apply { setDataSource(path) }
            return t3.d_2().apply {
                f = 640
                g = 480
                AppHelper.readHeifRotation(this, extractor)
            }
        }
        val turned = read("/turned.heic", 90)
        assertEquals(listOf(640, 480, 90), listOf(turned.a, turned.b, turned.c))
        val upright = read("/upright.heic", null)
        assertEquals(listOf(480, 640, 0), listOf(upright.a, upright.b, upright.c))
    }

    /**
     * The parcel is rewound to position 0 after writing; otherwise the read would start at the end
     * of the data. Recycling returns it to the pool.
     */
    @Test
    fun readParcelableCompatReadsCustomTabsOptions() {
        val parcel = Parcel.obtain()
        parcel.writeParcelable(CustomTabsOptions.newBuilder().build(), 0)
        parcel.setDataPosition(0)
        assertTrue(AppHelper.readParcelableCompat(parcel, CustomTabsOptions::class.java.classLoader) is CustomTabsOptions)
        parcel.recycle()
    }

    /**
     * Duplicates fold, nulls included: four arguments give the two-element set {"a", null}.
     */
    @Test
    fun setOfElementsFoldsDuplicates() {
        assertEquals(setOf("a", null), AppHelper.setOfElements("a", null, "a", null))
    }

    /**
     * Three outcomes. A success status puts the given intent into the task as its result. A
     * failing status that carries a pending intent fails the task with a ResolvableApiException. A
     * failing status without one fails it with a plain ApiException that keeps the status code,
     * here 8.
     */
    @Test
    fun setResultOrApiException() {
        val success = TaskCompletionSource<android.os.Parcelable?>()
        val result = Intent("done")
        AppHelper.setResultOrApiException(Status.RESULT_SUCCESS, result, success)
        assertSame(result, success.task.result)

        val intent = PendingIntent.getActivity(context, 0, Intent(), PendingIntent.FLAG_IMMUTABLE)
        val resolvable = TaskCompletionSource<android.os.Parcelable?>()
        AppHelper.setResultOrApiException(Status(6, "resolve", intent), null, resolvable)
        assertTrue(resolvable.task.exception is ResolvableApiException)

        val failed = TaskCompletionSource<android.os.Parcelable?>()
        AppHelper.setResultOrApiException(Status(8, "internal"), null, failed)
        val exception = failed.task.exception
        assertTrue(exception is ApiException && exception !is ResolvableApiException)
        assertEquals(8, (exception as ApiException).statusCode)
    }

    /**
     * A step of 3 over 10 downTo 1 gives 10, 7, 4, 1, and a step of 0 throws
     * IllegalArgumentException. until excludes its end, so (3, 5) gives 3, 4, and an end of
     * Int.MIN_VALUE gives an empty range.
     */
    @Test
    fun stepAndUntil() {
        assertEquals(listOf(10, 7, 4, 1), AppHelper.step(10 downTo 1, 3).toList())
        assertEquals(listOf(1, 4, 7, 10), AppHelper.step(1..10, 3).toList())
        assertThrows(IllegalArgumentException::class.java) { AppHelper.step(1..10, 0) }
        assertEquals(listOf(3, 4), AppHelper.until(3, 5).toList())
        assertTrue(AppHelper.until(0, Int.MIN_VALUE).isEmpty())
    }

    /**
     * The test expects three details: the error's toString, its simple class name, and a text that
     * starts with "Cause: " and the cause's toString, followed by ", Stacktrace: " and the error's
     * own trace.
     */
    @Test
    fun wrapErrorGivesThreeDetails() {
        val error = IllegalStateException("broken", RuntimeException("root"))
        val details = AppHelper.wrapError(error)
        assertEquals("java.lang.IllegalStateException: broken", details[0])
        assertEquals("IllegalStateException", details[1])
        val trace = details[2] as String
        assertTrue(trace.startsWith("Cause: java.lang.RuntimeException: root, Stacktrace: java.lang.IllegalStateException: broken"))
    }

    /**
     * The logger is a static shared by the whole JVM. Its level is raised to FINE so the record is
     * not filtered out, and the old level and handler are restored in finally even if logTask
     * throws. The expected message is the queue name, then the event padded with spaces, then ": "
     * and the task name.
     */
    @Test
    fun logTaskLogsOnePaddedFineRecord() {
        val logger = w4.c_2.i
        val records = ArrayList<LogRecord>()
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { records.add(record) }
            override fun flush() {}
            override fun close() {}
        }
        val level = logger.level
        logger.level = Level.FINE
        logger.addHandler(handler)
        try {
            AppHelper.logTask(w4.a_2("upload"), w4.b_2("Q1"), "scheduled")
        } finally {
            logger.removeHandler(handler)
            logger.level = level
        }
        assertEquals(1, records.size)
        assertEquals(Level.FINE, records[0].level)
        assertEquals("Q1 scheduled             : upload", records[0].message)
    }

    /**
     * The codec accepts 16000, 44100 or 48000 Hz, 8000 to 320000 bps and at most 2 channels; the
     * format asks for 40000 Hz, 6 channels and 1,000,000 bps. The test expects true and the values
     * 320000 bps (the top of the range), 44100 Hz and 2 channels. 44100 is the nearest listed
     * rate: it is 4100 away from 40000, while 48000 is 8000 away.
     */
    @Test
    fun adjustAudioFormatClampsARejectedFormat() {
        val capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
            .setMediaFormat(MediaFormat().apply {
                setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC)
                setString("sample-rate-ranges", "16000,44100,48000")
                setString("bitrate-range", "8000-320000")
                setString("max-channel-count", "2")
            })
            .setProfileLevels(arrayOf())
            .setIsEncoder(true)
            .build()
        val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 40000, 6).apply {
            setInteger(MediaFormat.KEY_BIT_RATE, 1_000_000)
        }
        val config = i3.c_2()
        assertTrue(AppHelper.adjustAudioFormat(capabilities, config, format))
        assertEquals(listOf(320000, 44100, 2), listOf(config.b, config.c, config.d))
    }

    /**
     * Indices 1 and 2 hold 2 and 3 in both arrays, so the ranges match; from index 0 they differ
     * (1 against 9). For size 10 and offset 4, a count of 6 ends exactly at 10 and passes, while 7
     * overruns it. Long.MAX_VALUE and a negative offset must also throw. Clamping to [2, 8] maps
     * 1, 5, 9 to 2, 5, 8.
     */
    @Test
    fun rangeAndArgumentChecks() {
        val a = byteArrayOf(1, 2, 3, 4)
        val b = byteArrayOf(9, 2, 3, 9)
        assertTrue(AppHelper.arrayRangeEquals(1, 1, 2, a, b))
        assertFalse(AppHelper.arrayRangeEquals(0, 0, 2, a, b))
        AppHelper.checkOffsetAndCount(10, 4, 6)
        assertThrows(ArrayIndexOutOfBoundsException::class.java) { AppHelper.checkOffsetAndCount(10, 4, 7) }
        assertThrows(ArrayIndexOutOfBoundsException::class.java) { AppHelper.checkOffsetAndCount(10, 4, Long.MAX_VALUE) }
        assertThrows(ArrayIndexOutOfBoundsException::class.java) { AppHelper.checkOffsetAndCount(10, -1, 1) }
        val error = assertThrows(NullPointerException::class.java) { AppHelper.requireNonNull(null, "missing") }
        assertEquals("missing", error.message)
        AppHelper.requireNonNull(Any(), "missing")
        assertEquals(listOf(2, 5, 8), listOf(1, 5, 9).map { AppHelper.clamp(Range(2, 8), it) })
    }

    /**
     * Conversion truncates toward zero: 1999 ms gives 1 s, and -1999 ms gives -1 s, not -2.
     */
    @Test
    fun convertDurationUnitTruncatesTowardZero() {
        assertEquals(1L, AppHelper.convertDurationUnit(1999, DurationUnit.MILLISECONDS, DurationUnit.SECONDS))
        assertEquals(-1L, AppHelper.convertDurationUnit(-1999, DurationUnit.MILLISECONDS, DurationUnit.SECONDS))
    }

    /**
     * The provider is registered under the authority the URI names, and the URI path is the source
     * file's absolute path. The copy must land in target/shared with a name ending in ".jpg", the
     * same bytes, and a map of kind, path, MIME type and display name. An empty source gives null
     * and leaves only the first copy in shared.
     */
    @Test
    fun copyUriToFile() {
        Robolectric.setupContentProvider(FileProvider::class.java, "app.common.files")
        val source = folder.newFile("photo.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val target = folder.newFolder("target")
        val info = AppHelper.copyUriToFile(
            Uri.parse("content://app.common.files${source.path}?type=image/jpeg"), context.contentResolver, target
        )!!
        val copy = File(info["path"]!!)
        assertEquals(File(target, "shared"), copy.parentFile)
        assertTrue(copy.name.endsWith(".jpg"))
        assertArrayEquals(byteArrayOf(1, 2, 3), copy.readBytes())
        assertEquals(mapOf("kind" to "file", "path" to copy.absolutePath, "mimeType" to "image/jpeg", "filename" to "photo.jpg"), info)

        val empty = folder.newFile("empty.txt")
        assertNull(AppHelper.copyUriToFile(Uri.parse("content://app.common.files${empty.path}"), context.contentResolver, target))
        assertEquals(listOf(copy), File(target, "shared").listFiles()!!.toList())
    }

    /**
     * Builds a key whose data wraps the bytes 0, 1, 2 and so on up to size - 1; 16 bytes is a
     * valid AES key length and 5 bytes is not.
     */
    private fun key(size: Int) = R1.a_2(R1.a_2.Data(V1.a_2(ByteArray(size) { it.toByte() })))

    /**
     * A 16-byte key yields a primitive, while a 5-byte key throws GeneralSecurityException.
     */
    @Test
    fun createPrimitiveTakesAnAesKeyOnly() {
        assertNotNull(AppHelper.createPrimitive(key(16)))
        assertThrows(GeneralSecurityException::class.java) { AppHelper.createPrimitive(key(5)) }
    }

    /**
     * With Conscrypt switched off, the result must be the pure-Java S1.a_2 primitive.
     */
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    fun createPrimitiveFallsBackWithoutConscrypt() {
        assertTrue(AppHelper.createPrimitive(key(16)) is S1.a_2)
    }

    /**
     * Nanoseconds are rounded to the nearest unit and right-aligned in three columns. 999,499 ns
     * gives "999 µs", while 999,500 rounds up to "  1 ms". 999,500,000 ns gives "  1 s ", with the
     * unit padded to two characters. -1,500,000 ns gives " -2 ms".
     */
    @Test
    fun formatDurationCutOffs() {
        assertEquals("999 \u00b5s", AppHelper.formatDuration(999_499))
        assertEquals("  1 ms", AppHelper.formatDuration(999_500))
        assertEquals("999 ms", AppHelper.formatDuration(999_499_999))
        assertEquals("  1 s ", AppHelper.formatDuration(999_500_000))
        assertEquals(" -2 ms", AppHelper.formatDuration(-1_500_000))
    }

    /**
     * The whole input stays in a. The empty ";;" segment is skipped, and both double and single
     * quotes are stripped from values. A parameter without "=value" throws
     * IllegalArgumentException, and so does a type without a subtype.
     */
    @Test
    fun parseMediaType() {
        val value = "text/plain; charset=utf-8;; q=\"a b\"; name='xy'"
        val mediaType = AppHelper.parseMediaType(value)
        assertEquals(value, mediaType.a)
        assertEquals(listOf("charset", "utf-8", "q", "a b", "name", "xy"), mediaType.b.toList())
        assertThrows(IllegalArgumentException::class.java) { AppHelper.parseMediaType("text/plain; charset") }
        assertThrows(IllegalArgumentException::class.java) { AppHelper.parseMediaType("text") }
    }

    /**
     * primary_text_dark is a selector, so the result is stateful, and a second lookup must return
     * the same cached object. A plain color resource yields a list whose default color is that
     * color.
     */
    @Test
    fun getColorStateListInflatesAndCaches() {
        val selector = AppHelper.getColorStateList(context, android.R.color.primary_text_dark)!!
        assertTrue(selector.isStateful)
        assertSame(selector, AppHelper.getColorStateList(context, android.R.color.primary_text_dark))
        assertEquals(Color.BLACK, AppHelper.getColorStateList(context, android.R.color.black)!!.defaultColor)
    }

    /**
     * Only checks that the framework drawable is found.
     */
    @Test
    fun getDrawableFindsAFrameworkDrawable() {
        assertNotNull(AppHelper.getDrawable(context, android.R.drawable.btn_default))
    }

    /**
     * Codes 7 and 9 share one message, and any unknown code, here 99, gets the generic one. A null
     * context gives an empty string.
     */
    @Test
    fun getErrorStringUsesTheAppsMessages() {
        val messages = mapOf(
            1 to "The biometric hardware is unavailable.",
            7 to "Too many attempts. Try again later.",
            9 to "Too many attempts. Try again later.",
            10 to "Canceled by the user.",
            11 to "No biometrics are enrolled.",
            12 to "This device has no biometric hardware.",
            99 to "An unknown error occurred."
        )
        messages.forEach { (code, message) -> assertEquals(message, AppHelper.getErrorString(context, code)) }
        assertEquals("", AppHelper.getErrorString(null, 1))
    }

    /**
     * With no count set, the result is the platform's MediaStore.getPickImagesMaxLimit(); with c =
     * 5 the result is 5.
     */
    @Test
    fun maxPickImageCount() {
        val options = J3.e_2()
        assertEquals(MediaStore.getPickImagesMaxLimit(), AppHelper.maxPickImageCount(options))
        options.c = 5L
        assertEquals(5, AppHelper.maxPickImageCount(options))
    }

    /**
     * The check must not consume the buffer, which still holds 11 bytes afterwards. A control
     * character such as U+0001 makes the result false, while an empty buffer counts as UTF-8.
     */
    @Test
    fun isProbablyUtf8() {
        val text = Buffer().writeUtf8("plain text\n")
        assertTrue(AppHelper.isProbablyUtf8(text))
        assertEquals(11L, text.size)
        assertFalse(AppHelper.isProbablyUtf8(Buffer().writeUtf8("ab\u0001")))
        assertTrue(AppHelper.isProbablyUtf8(Buffer()))
    }
}
