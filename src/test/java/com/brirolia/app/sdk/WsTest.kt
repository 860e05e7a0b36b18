/*
 * Exercises the web-service manager against the test server: GET, form POST, JSON POST, a raw
 * multipart body, list query parameters, HTTP errors and offline answers from the cache. Every
 * request shares one listener, which turns each callback into a string stored in calls under its
 * request. send issues a request, waits for its first callback and idles again, so any further
 * callback for the same request also lands before the list is returned.
 */
package com.brirolia.app.sdk

import android.content.Context
import android.net.ConnectivityManager
import com.brirolia.app.AppTestBase
import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.APWSManager.HttpMethod.GET
import com.milerix.manager.ws.APWSManager.HttpMethod.POST
import com.milerix.manager.ws.APWSRequest
import com.milerix.manager.ws.OnAPWSCallListener
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Web-service calls. */
class WsTest : AppTestBase() {

    /** Each callback a request got, as "response <body>", "error <code> <body>" or "offline <cache> <whether it has a cache time>". */
    private val calls = LinkedHashMap<APWSRequest, MutableList<String>>()

    /**
     * onNoConnection's timestamp is reduced to true or false, so tests need not match the exact
     * cache time.
     */
    private val listener = object : OnAPWSCallListener() {
        override fun onResponse(request: APWSRequest, response: Any) = record(request, "response $response")
        override fun onError(request: APWSRequest, httpCode: Int, responseContent: String) = record(request, "error $httpCode $responseContent")
        override fun onNoConnection(request: APWSRequest, cacheContent: String, cacheTimestamp: Long) =
            record(request, "offline $cacheContent ${cacheTimestamp > 0}")
    }

    /**
     * getOrPut creates a request's list on its first callback. Results are later read back through
     * the same request object that was sent.
     */
    private fun record(request: APWSRequest, call: String) {
        calls.getOrPut(request) { ArrayList() }.add(call)
    }

    private fun send(request: APWSRequest): List<String> {
        APWSManager.doRequest(request)
        assertTrue(idleUntil { calls.containsKey(request) })
        // The extra idle lets a second callback, if any, arrive, so callers' single() checks prove
        // there was only one.
        idle()
        return calls[request]!!
    }

    /**
     * Builds the district lookup with id and locale as query parameters, which reach the server as
     * strings.
     */
    private fun district(id: Int) = APWSRequest(GET, "/districts/get", listener).addGetParam("id", id).addGetParam("locale", "en_EN")

    @Test
    fun getPostAndJsonRequestsReachServerAndAnswer() {
        server.requests.clear()
        server.statistics.clear()
        val get = send(district(1)).single()
        assertEquals("The Marais", JSONObject(get.removePrefix("response ")).getString("name"))
        assertEquals(mapOf("id" to "1", "locale" to "en_EN"), server.requests.single { it.path == "/districts/get" }.params)
        // Form post of a JSON array: the server answers with the number of kpis, 1, and keeps the
        // body it got.
        val post = send(APWSRequest(POST, "/sdk/statistics", listener).addPostParam("kpis", JSONArray("[{\"name\":\"a\"}]")))
        assertEquals(listOf("response {\"kpis\":1}"), post)
        // The JSON string is sent as the body; two sessions give the answer sessions 2.
        val json = send(APWSRequest(POST, "/sdk/statistics", listener).addJsonParam("{\"sessions\":[1,2]}"))
        assertEquals(listOf("response {\"sessions\":2}"), json)
        assertTrue(server.statistics.containsAll(listOf("{\"kpis\":[{\"name\":\"a\"}]}", "{\"sessions\":[1,2]}")))
        server.uploads.clear()
        // With a multipart Content-Type header, finalBody is sent exactly as written, and the
        // server parses the single title field from it.
        send(APWSRequest(POST, "/files/upload", listener).addHeader("Content-Type", "multipart/form-data; boundary=b")
            .apply { finalBody = "--b\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nBastille\r\n--b--\r\n" })
        assertEquals(mapOf("title" to "Bastille"), server.uploads.single().params)
    }

    @Test
    fun listParametersGoIndexedInTheQuery() {
        server.requests.clear()
        // Lists expand to name[index] keys, with booleans sent as 1 and 0. The exact map shows
        // that the double list and the empty list add no parameter.
        send(APWSRequest(GET, "/search", listener).addGetParam("dates", listOf("1789", "1793"))
            .addGetParam("flags", listOf(true, false)).addGetParam("ratios", listOf(0.5)).addGetParam("none", emptyList<String>()))
        assertEquals(mapOf("dates[0]" to "1789", "dates[1]" to "1793", "flags[0]" to "1", "flags[1]" to "0"),
            server.requests.single { it.path == "/search" }.params)
    }

    @Test
    fun errorGivesServerBodyAndOfflineGivesCachedBody() { // error paths
        // A 404 reaches onError with the status and the server's JSON body unchanged.
        val missing = send(district(999)).single()
        assertEquals("error 404 {\"error\":{\"code\":404,\"silent\":false,\"message\":\"District not found (id 999)\"}}", missing)
        // The successful call for district 2 caches its body. Offline, the same request then gets
        // that body back with a cache time.
        val body = send(district(2)).single().removePrefix("response ")
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        assertEquals(listOf("offline $body true"), send(district(2)))
        // The nanoTime parameter makes a query never sent before, so nothing is cached. It yields
        // empty content and no time, hence the two spaces.
        assertEquals(listOf("offline  false"), send(district(3).addGetParam("at", System.nanoTime())))
    }
}
