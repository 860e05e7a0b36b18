/*
 * Maps a Gson-parsed error body of the form {"error": {"code", "silent", "message"}}. getMessage
 * and getCode read through the nested envelope and return null when the "error" object is absent.
 */
package com.brirolia.app.data.entity

import com.google.gson.annotations.SerializedName

class ErrorEntity {
    @SerializedName("error")
    private val errorEnveloppe: ErrorEnveloppe? = null

    fun getMessage() = errorEnveloppe?.getMessage()
    fun getCode() = errorEnveloppe?.getErrorCode()

    private class ErrorEnveloppe {
        @SerializedName("code")
        private val errorCode: Int = 0

        @SerializedName("silent")
        private val isSilent = false

        @SerializedName("message")
        private val message: String? = null

        fun getErrorCode(): Int {
            return errorCode
        }

        fun isSilent(): Boolean {
            return isSilent
        }

        fun getMessage(): String? {
            return message
        }
    }

}
