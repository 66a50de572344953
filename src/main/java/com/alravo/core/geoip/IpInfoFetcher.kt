/*
 * Fetches location and network-provider fields from a remote JSON endpoint and returns them as a
 * GeoInfo. fetch blocks the calling thread and raises IOException for a failed HTTP status or a
 * non-success status field.
 */
package com.alravo.core.geoip

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.alravo.core.utils.BackupDns
import com.alravo.core.utils.CoreUtils
import com.alravo.core.utils.HttpClientBase
import com.alravo.core.utils.JsonUtils
import okhttp3.Request
import java.io.IOException
import java.util.concurrent.TimeUnit

internal object IpInfoFetcher {
    private val apiUrl =
        CoreUtils.decodeBase64("aHR0cHM6Ly9wcm8uaXAtYXBpLmNvbS9qc29uP2ZpZWxkcz0yMTgxODI2JmtleT1iZlphQUNBTXVzV0p1Sko=")

    @Throws(IOException::class)
    fun fetch(): GeoInfo {
        // Derives a client from the shared one, so the overrides below leave the shared instance
        // unchanged.
        val clientBuilder = HttpClientBase.instance.client().newBuilder()
        clientBuilder.connectTimeout(800, TimeUnit.MILLISECONDS)
        // With a short connect timeout and no retry, an unreachable host fails quickly instead of
        // being tried again.
        clientBuilder.retryOnConnectionFailure(false)
        clientBuilder.dns(BackupDns("203.0.113.10"))
        val newClient = clientBuilder.build()
        val request = Request.Builder().url(apiUrl).build()
        // Runs synchronously through the Firebase Performance wrapper, which records the call as a
        // network trace.
        val response = FirebasePerfOkHttpClient.execute(newClient.newCall(request))
        if (!response.isSuccessful) {
            throw IOException("request failed with code ${response.code}")
        }
        val result = JsonUtils.parse(response.body!!.string())
        // Compared ignoring case; a missing status also fails.
        if (!JsonUtils.getString(result, "status").equals("success", true)) throw IOException("status failed")

        val continentCode = JsonUtils.getString(result, "continentCode")
        val countryCode = JsonUtils.getString(result, "countryCode")
        val isp = JsonUtils.getString(result, "isp")
        val asStr = JsonUtils.getString(result, "as")
        val lat = JsonUtils.getFloat(result, "lat")
        val lng = JsonUtils.getFloat(result, "lon")
        val mobile = JsonUtils.getBoolean(result, "mobile")
        // strip the two-letter "AS" prefix from the first word, e.g. "AS1234 Name" -> "1234"
        val asno = asStr?.let {
            val parts = it.split(" ")
            // substring(2) drops whatever the first two characters are; a first word of two
            // characters or fewer, such as a bare "AS", gives null.
            if (parts[0].length >= 3) {
                parts[0].substring(2)
            } else null
        }
        return GeoInfo(continentCode, countryCode, isp, asno, lat, lng, mobile)
    }
}
