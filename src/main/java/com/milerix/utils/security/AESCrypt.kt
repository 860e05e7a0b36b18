/*
 * Encrypts and decrypts strings with AES in CBC mode and PKCS7 padding, exchanging ciphertext as
 * Base64 text. Each key comes from a text secret, either the configuration's appSecret or a random
 * 32-letter string, which is repeated or cut and then padded into 32 bytes by makeKey. encrypt
 * uses the key set by the constructor. encryptData and decryptData rebuild the key each time from
 * the last 16 characters of appSecret. Each encrypt call replaces iv and spec, so decryptData on
 * the same instance uses the IV from the latest encryption.
 */
package com.milerix.utils.security

import android.util.Base64
import com.android.volley.NetworkResponse
import com.milerix.APModuleManagerBase
import com.milerix.manager.conf.APLocalConfiguration
import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.APWSRequest
import java.security.SecureRandom
import java.security.spec.AlgorithmParameterSpec
import java.util.Arrays
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class AESCrypt {

    /**
     * One cipher is shared by every method, and each method calls init before doFinal, so mode,
     * key and IV never carry over between calls.
     */
    private val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
    lateinit var password: String
    lateinit var key: SecretKeySpec
    /**
     * Sixteen lowercase letters give exactly 16 bytes, which is the AES block size that
     * IvParameterSpec needs for CBC.
     */
    var iv: String = generateRandomIV()
    var spec: AlgorithmParameterSpec
    /**
     * Only the no-argument constructor sets this, so with the configuration constructor
     * getKeyDecrypt() returns an empty string.
     */
    var randomKey: String? = null

    constructor() {
        randomKey = generateRandomKey()
        randomKey?.let {
            password = getPasswordEncrypt(it)
            key = makeKey(password)
        }
        spec = generateIV()
    }

    constructor(configuration: APLocalConfiguration) {
        password = getPasswordEncrypt(configuration)
        key = makeKey(password)
        spec = generateIV()
    }

    private fun generateIV(): AlgorithmParameterSpec {
        return IvParameterSpec(iv.toByteArray())
    }

    private fun generateRandomString(length: Int): String {
        val chars = "abcdefghijklmnopqrstuvwxyz".toCharArray()
        val sb = StringBuilder()
        val random = SecureRandom()
        for (i in 0 until length) {
            val c = chars[random.nextInt(chars.size)]
            sb.append(c)
        }
        return sb.toString()
    }

    private fun generateRandomIV(): String {
        return generateRandomString(16)
    }

    // Zero-padded (or truncated) to a 256-bit AES key
    private fun makeKey(secretkey: String): SecretKeySpec {
        val secretKeyBytes = ByteArray(32)
        Arrays.fill(secretKeyBytes, 0x0.toByte())
        val passwordBytes = secretkey.toByteArray()
        val length = if (passwordBytes.size < secretKeyBytes.size)
            passwordBytes.size
        else
            secretKeyBytes.size
        System.arraycopy(passwordBytes, 0, secretKeyBytes, 0, length)
        return SecretKeySpec(secretKeyBytes, "AES")
    }

    private fun generateRandomKey(): String {
        return generateRandomString(32)
    }

    fun decryptData(cryptedText: String): String {
        val key = makeKey(getKeyDecrypt(APModuleManagerBase.localConfiguration))
        cipher.init(Cipher.DECRYPT_MODE, key, spec)

        val decData = Base64.decode(cryptedText, Base64.DEFAULT)

        val utf8 = cipher.doFinal(decData)

        return String(utf8, Charsets.UTF_8)
    }

    private fun decrypt(cryptedText: String, key: String, iv: String): String {

        val ivBytes = iv.toByteArray()
        val decoded = Base64.decode(cryptedText, Base64.DEFAULT)

        cipher.init(Cipher.DECRYPT_MODE, makeKey(key), IvParameterSpec(ivBytes))
        val utf8 = cipher.doFinal(decoded!!)

        return String(utf8, Charsets.UTF_8)
    }

    fun decrypt(networkResponse: NetworkResponse, request: APWSRequest): String {

        // The raw response bytes are read with the platform default charset and are expected to be
        // Base64 text when secure mode applies.
        val body = String(networkResponse.data)
        var usingSecure = APWSManager.isCallWsSecure

        //Override secure mode using user parameter
        if (request.isSecure != null) {
            usingSecure = request.isSecure!!
        }

        if (usingSecure) {
            if (request.generateCustomKey) {
                // The IV is the first 16 characters of the doubled tail of randomKey, so the
                // server must have derived it from the same random key.
                return decrypt(cryptedText = body, key = getKeyDecrypt(APModuleManagerBase.localConfiguration), iv = getKeyDecrypt().take(16))
            } else {
                // The X-AP-Secret header must carry the 16-character IV, or the non-null assertion
                // throws.
                return decrypt(cryptedText = body, key = getKeyDecrypt(APModuleManagerBase.localConfiguration), iv = networkResponse.headers?.get("X-AP-Secret")!!)
            }
        }
        // When the call is not secure, the body is returned unchanged.
        return body
    }

    fun encryptData(message: String): String {

        val cormsg = message.toByteArray()
        val key = makeKey(getKeyDecrypt(APModuleManagerBase.localConfiguration))
        // A fresh IV for each message; iv and spec then hold the one this message was sent with.
        iv = generateRandomIV()
        spec = generateIV()
        cipher.init(Cipher.ENCRYPT_MODE, key, spec)
        val data = cipher.doFinal(cormsg)

        // Base64.DEFAULT wraps lines, so the separators are stripped to keep the ciphertext on a
        // single line.
        return Base64.encodeToString(data, Base64.DEFAULT).replace(Regex(System.getProperty("line.separator")!!), "")
    }

    fun encrypt(message: String): String {

        val cormsg = message.toByteArray()
        iv = generateRandomIV()
        spec = generateIV()
        cipher.init(Cipher.ENCRYPT_MODE, key, spec)
        val data = cipher.doFinal(cormsg)

        return Base64.encodeToString(data, Base64.DEFAULT).replace(Regex(System.getProperty("line.separator")!!), "")
    }

    /**
     * For "abcdef", the secret doubles to 12 and then 24 characters. A secret of 16 or more
     * characters becomes its first 16 characters twice, 32 in all.
     */
    private fun getPasswordEncrypt(configuration: APLocalConfiguration): String {
        var password = configuration.appSecret
        if (password.length < 16) {
            while (password.length < 16) {
                password = password + password
            }
        } else {
            password = password.substring(0, 16) + password.substring(0, 16)
        }
        return password
    }

    private fun getPasswordEncrypt(key:String): String {
        var password = key
        if (password.length < 16) {
            while (password.length < 16) {
                password = password + password
            }
        } else {
            password = password.substring(0, 16) + password.substring(0, 16)
        }
        return password
    }

    /**
     * For a 20-character secret, the last 16 characters are doubled to 32. A secret of exactly 16
     * characters stays at 16, so makeKey zero-pads it to 32 bytes.
     */
    private fun getKeyDecrypt(configuration: APLocalConfiguration): String {
        var key = configuration.appSecret
        if (key.length > 16) {
            key = key.substring(key.length - 16) + key.substring(key.length - 16)
        } else {
            while (key.length < 16) {
                key = key + key
            }
        }

        return key
    }

    private fun getKeyDecrypt(): String {
        var key = randomKey ?: return ""
        if (key.length > 16) {
            key = key.substring(key.length - 16) + key.substring(key.length - 16)
        } else {
            while (key.length < 16) {
                key = key + key
            }
        }

        return key
    }
}
