/*
 * Prints sample results of four AppHelper helpers; the duration is wrapped in brackets so its
 * padding shows.
 */
package app.common

import okio.Buffer

fun main() {
    println(AppHelper.parseStatusLine("HTTP/1.1 404 Not Found"))
    val mediaType = AppHelper.parseMediaType("text/plain; charset=\"utf-8\"")
    println("${mediaType.a} -> ${mediaType.b.toList()}")
    println("[" + AppHelper.formatDuration(1_500_000L) + "]")
    println(AppHelper.isProbablyUtf8(Buffer().writeUtf8("hello")))
}
