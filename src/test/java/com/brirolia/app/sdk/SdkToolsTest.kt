/*
 * Covers SDK helpers outside the startup path. These are the blocking dialog activity, multipart
 * file upload through Volley, JWT signing, AES encryption of data and secure responses, and the
 * equality rule for device records. dialogActivity launches the dialog with a parcelable holding
 * the title, message, two button labels, an image URL and a redirect flag. upload builds a
 * FileRequest with one text parameter and one small file and runs it on a private Volley queue.
 * synced builds a device record with this device's UID and a last sync some seconds ago.
 */
package com.brirolia.app.sdk

import android.content.DialogInterface
import android.content.Intent
import android.util.Base64
import android.view.KeyEvent
import androidx.appcompat.app.AlertDialog
import com.android.volley.Header
import com.android.volley.NetworkResponse
import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.NoCache
import com.brirolia.app.AppTestBase
import com.milerix.APModuleManagerBase
import com.milerix.manager.device.entity.APDevice
import com.milerix.manager.dialog.APDialogActivity
import com.milerix.manager.dialog.entity.APDialogParcelable
import com.milerix.manager.ws.APWSManager.HttpMethod.GET
import com.milerix.manager.ws.APWSRequest
import com.milerix.manager.ws.FileRequest
import com.milerix.manager.ws.UploadListener
import com.milerix.utils.APDeviceUtils
import com.milerix.utils.security.AESCrypt
import com.milerix.utils.security.APJWTUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import javax.crypto.Cipher

/** Blocking dialog, file upload, tokens and crypto, device record. */
class SdkToolsTest : AppTestBase() {

    /**
     * The parcelable goes under the "/sdk/dialog" extra. With redirect true, the neutral button
     * opens the URL; with false, that button is hidden.
     */
    private fun dialogActivity(redirect: Boolean) = launch<APDialogActivity>(Intent(app, APDialogActivity::class.java).putExtra("/sdk/dialog",
        APDialogParcelable("Update needed", "This version is too old.", "Close", "Update", server.baseUrl + "/media/poi.png", false, redirect))).get()

    @Test
    fun blockingDialogClosesOnlyFromItsButtons() {
        val activity = dialogActivity(redirect = true)
        val dialog = shownDialog() as AlertDialog
        assertTrue(texts(dialog.window!!.decorView).containsAll(listOf("Update needed", "This version is too old.", "Close", "Update")))
        // Neither the dialog's back press nor the activity's back key closes anything. onKeyDown
        // returns true to consume the key, and afterwards the dialog is still up and the activity
        // alive.
        dialog.onBackPressed()
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertTrue(dialog.isShowing && !activity.isFinishing)
        // The neutral button starts a view of the redirect URL and finishes the activity.
        tap(dialog.getButton(DialogInterface.BUTTON_NEUTRAL))
        assertEquals(server.baseUrl + "/media/poi.png", nextStarted()!!.dataString)
        assertTrue(activity.isFinishing)
        val other = dialogActivity(redirect = false)
        assertFalse((shownDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).isShown)
        // Without redirect, the positive button alone finishes the activity.
        tap((shownDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        assertTrue(other.isFinishing)
    }

    /**
     * The file is written under filesDir before it is attached, so its 5 bytes are what the server
     * reports. results gets one line per listener callback.
     */
    private fun upload(path: String): List<String> {
        val results = ArrayList<String>()
        val request = FileRequest().apply {
            url = server.baseUrl + path
            addParam("title", "Bastille")
            addFile("photo", File(app.filesDir, "note.txt").apply { writeText("hello") })
            listener = object : UploadListener {
                override fun onResponse(response: NetworkResponse) { results += "${response.statusCode} ${String(response.data)}" }
                override fun onError(message: String) { results += "error $message" }
            }
        }
        // The queue has no cache and uses HurlStack (HttpURLConnection), so the request really
        // goes over HTTP to the test server. The helper waits for the first callback.
        RequestQueue(NoCache(), BasicNetwork(HurlStack())).apply { start() }.add(request.build())
        assertTrue(idleUntil { results.isNotEmpty() })
        return results
    }

    @Test
    fun fileUploadPostsParamsAndFiles() {
        server.uploads.clear()
        // The server echoes the params and file parts; size 5 is the byte length of "hello".
        assertEquals(listOf("200 {\"params\":{\"title\":\"Bastille\"},\"files\":[{\"name\":\"photo\",\"filename\":\"note.txt\",\"size\":5}]}"), upload("/files/upload"))
        // The file part is the only part with a filename, and it is sent with the generic binary
        // content type.
        val file = server.uploads.single().parts.single { it.filename != null }
        assertEquals("hello", file.text)
        assertEquals("application/octet-stream", file.contentType)
    }

    @Test
    fun fileUploadErrorGivesServerBody() { // error path
        // On a 404, onError receives the server's JSON body as its message.
        assertEquals(listOf("error {\"error\":{\"code\":404,\"silent\":false,\"message\":\"Page introuvable : /files/missing\"}}"), upload("/files/missing"))
    }

    @Test
    fun jwtSignedAndVerifiedAndAesRoundTrips() { // and the secure web-service responses
        val crypt = AESCrypt(APModuleManagerBase.localConfiguration)
        // The token is Base64 AES ciphertext wrapped around a signed JWS. The test decrypts it
        // with the same key and IV spec to get the JWS back.
        val token = APJWTUtils(crypt).encodeJWT("{\"sub\":\"visitor-7\"}")
        val jws = String(Cipher.getInstance("AES/CBC/PKCS7Padding").apply { init(Cipher.DECRYPT_MODE, crypt.key, crypt.spec) }.doFinal(Base64.decode(token, 0)))
        // The verification key is the password Base64-encoded with Android's encoder and then
        // again with java.util's. decodeJWT returns the sub claim on success and the string
        // "error" for a wrong key.
        val key = java.util.Base64.getEncoder().encodeToString(Base64.encode(crypt.password.toByteArray(), 0))
        assertEquals("visitor-7", APJWTUtils(crypt).decodeJWT(key, jws))
        assertEquals("error", APJWTUtils(crypt).decodeJWT(java.util.Base64.getEncoder().encodeToString("other key".toByteArray()), jws))
        val secret = crypt.encryptData("{\"name\":\"Le Marais\"}")
        assertNotEquals("{\"name\":\"Le Marais\"}", secret)
        assertEquals("{\"name\":\"Le Marais\"}", crypt.decryptData(secret))
        // The response carries the IV in the X-AP-Secret header. decrypt returns the body
        // unchanged unless the request is marked secure.
        val response = NetworkResponse(200, secret.toByteArray(), false, 0, listOf(Header("X-AP-Secret", crypt.iv)))
        val request = APWSRequest(GET, "/districts/get")
        assertEquals(secret, AESCrypt(APModuleManagerBase.localConfiguration).decrypt(response, request))
        request.isSecure = true
        assertEquals("{\"name\":\"Le Marais\"}", AESCrypt(APModuleManagerBase.localConfiguration).decrypt(response, request))
        // A custom generated key: the IV is its last 16 characters
        request.generateCustomKey = true
        assertEquals("{\"name\":\"Le Marais\"}", AESCrypt().apply { randomKey = crypt.iv.repeat(2) }.decrypt(response, request))
        // Each message has its own IV
        assertNotEquals(crypt.encryptData("{\"name\":\"Le Marais\"}"), crypt.encryptData("{\"name\":\"Le Marais\"}"))
    }

    /**
     * lastSync is in seconds. null leaves it unset, which never counts as equal.
     */
    private fun synced(secondsAgo: Long?) = APDevice().apply {
        deviceUID = APDeviceUtils.getDeviceUID()
        lastSync = secondsAgo?.let { System.currentTimeMillis() / 1000 - it }
    }

    @Test
    fun deviceRecordEqualsSameDeviceRecentlySynced() {
        // A default record matches a recently synced one, but a different appVersion does not.
        assertTrue(synced(60).isEquals(APDevice()))
        assertFalse(synced(60).isEquals(APDevice().apply { appVersion = "2.0" }))
    }

    @Test
    fun deviceRecordNeedsThisUidAndASyncUnderADay() {
        assertEquals(APDeviceUtils.getDeviceUID(), APDeviceUtils.getDeviceUID())
        // The argument's own UID and lastSync do not decide the result here. 86300 seconds ago is
        // inside a day (86400), while 86500 is outside it.
        assertTrue(synced(86300).isEquals(APDevice().apply { deviceUID = "other"; lastSync = 0 }))
        assertFalse(synced(86500).isEquals(APDevice()))
        assertFalse(synced(null).isEquals(APDevice()))
        // The receiver's UID must be this device's.
        assertFalse(synced(60).apply { deviceUID = "other" }.isEquals(APDevice()))
    }
}
