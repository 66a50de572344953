/*
 * Stateless extension helpers for picking a cache directory, decoding Base64, formatting stack
 * traces, closing streams, XOR-masking bytes and trimming URLs to base, host or query-free form.
 * None calls another, so order is free; JvmName exposes them to Java as CoreUtils statics.
 */
@file:JvmName("CoreUtils")

package com.alravo.core.utils

import android.content.Context
import android.os.Environment
import android.text.TextUtils
import android.util.Base64
import java.io.Closeable
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.net.MalformedURLException
import java.net.URL
import java.nio.charset.Charset

/**
 * Utilities used to handle files, string, url, exceptions
 */

fun Context.getDiskCacheDir(uniqueName: String): File {
    // External cache is chosen when storage is mounted or non-removable, falling back to cacheDir
    // if externalCacheDir is null.
    val cachePath = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
        || !Environment.isExternalStorageRemovable()
    ) {
        externalCacheDir?.path ?: cacheDir.path
    } else {
        cacheDir.path
    }
    val file = File("$cachePath${File.separator}$uniqueName")
    if (!file.exists()) {
        file.mkdirs()
    }
    return file
}

fun String.decodeBase64(): String {
    val decodedBytes = Base64.decode(this, Base64.DEFAULT)
    return String(decodedBytes, Charset.forName("UTF-8"))
}

fun Throwable.stackTraceToString() =
    StringWriter().also { printStackTrace(PrintWriter(it)) }.toString()

/**
 * A null receiver is a no-op; RuntimeExceptions from close propagate while checked exceptions are
 * swallowed.
 */
fun Closeable?.closeQuietly() {
    if (this == null) return
    try {
        close()
    } catch (rethrown: RuntimeException) {
        throw rethrown
    } catch (ignored: Exception) {
    }
}

fun String.isInvalidPort(port: Int): Boolean {
    // An empty receiver is invalid whatever the port; otherwise only 0..9999 counts as valid.
    return if (TextUtils.isEmpty(this)) {
        true
    } else port < 0 || port > 9999
}

fun xorBytes(ba: ByteArray?, key: ByteArray): ByteArray? {
    // Null or empty input, or an empty key, returns ba unchanged.
    if (ba == null || ba.isEmpty() || key.isEmpty())
        return ba
    val out = ByteArray(ba.size)
    var i = 0
    while (i < ba.size){
        // Key repeats cyclically: input [5,5,5] with key [1,2] gives [4,7,4].
        out[i] = (ba[i].toInt() xor key[i % key.size].toInt()).toByte()
        i++
    }
    return out
}

fun String.toBaseUrl(): String {
    var url = this
    try {
        val u = URL(url)
        // Port, query and fragment are dropped; a malformed URL is returned unchanged.
        url = URL(u.protocol, u.host, u.path).toString()
    } catch (e: MalformedURLException) {
        e.printStackTrace()
    }
    return url
}

fun String?.toHostAddress(): String {
    if (this == null) return ""
    var host: String = this
    host = if (host.startsWith("wss://")) {
        host.replace("wss://", "")
    } else if (host.startsWith("ws://")) {
        host.replace("ws://", "")
    } else {
        host
    }
    if (host.endsWith("/")) {
        host = host.substring(0, host.indexOf("/"))
    }
    return host
}

fun String.stripQuery(): String {
    // Keeps the text before the first "?"; without one the whole string is returned.
    val urlChips = this.split("\\?".toRegex()).toTypedArray()
    return urlChips[0]
}
