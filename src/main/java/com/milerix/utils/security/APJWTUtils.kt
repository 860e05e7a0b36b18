/*
 * Builds HS256-signed JWTs from a raw payload string and then encrypts them with the given
 * AESCrypt. It also verifies incoming compact tokens and returns their subject.
 */
package com.milerix.utils.security

import android.util.Base64
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm
import io.jsonwebtoken.SignatureException
import java.util.HashMap

class APJWTUtils constructor(private val crypt: AESCrypt) {

    fun encodeJWT(subject: String): String {

        var jwtToken: String

        val header = HashMap<String, Any>()
        header["alg"] = "HS256"
        header["typ"] = "JWT"

        // The HMAC key is the Base64 form of crypt.password, so the receiver must derive the same
        // password to verify the signature.
        jwtToken = Jwts.builder().setPayload(subject).setHeader(header).signWith(SignatureAlgorithm.HS256, Base64.encode(crypt.password.toByteArray(), Base64.DEFAULT)).compact()

        // Any encryption failure returns an empty token instead of throwing.
        try {
            jwtToken = crypt.encrypt(jwtToken)
        } catch (e: Exception) {
            e.printStackTrace()
            jwtToken = ""
        }

        return jwtToken

    }

    fun decodeJWT(key: String, compactJws: String): String {

        var payloadDecode: String
        try {
            // jjwt treats a String signing key as Base64-encoded key bytes. Only
            // SignatureException becomes "error", and other parse failures still propagate.
            val claims = Jwts.parser().setSigningKey(key).parseClaimsJws(compactJws).body
            payloadDecode = claims.subject
        } catch (e: SignatureException) {
            payloadDecode = "error"
        }

        return payloadDecode

    }
}
