/*
 * A stateless object of unrelated helpers for text checks, hashing, date arithmetic, connectivity,
 * bitmap work and phone calls. They share no state, so they can be called in any order. Failures
 * in hashing and screenshots are caught and come back as null, while the blur and call helpers let
 * platform exceptions pass through.
 */
package com.brirolia.app.presentation.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.view.View
import androidx.core.app.ActivityCompat
import java.math.BigInteger
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.Calendar
import java.util.Date
import kotlin.math.roundToLong

object ApiUtils
{
    fun sha256(string: String): String?
    {
        try
        {
            val md = MessageDigest.getInstance("SHA-256")
            val digest = md.digest(string.toByteArray(Charset.forName("UTF-8")))
            // BigInteger with sign 1 reads the digest as positive, and %064x left-pads to 64 hex
            // digits. A digest starting with byte 0x0a therefore keeps its leading "0a" instead of
            // losing the zero.
            return String.format("%064x", BigInteger(1, digest))

        } catch (e: Exception)
        {
            Log.e("fail to get sha 256", e.message ?: "")
            e.printStackTrace()
            return null
        }

    }

    fun isValidEmail(target: CharSequence): Boolean
    {
        // Empty input returns false before the pattern is tried.
        return if (TextUtils.isEmpty(target))
        {
            false
        } else
        {
            Patterns.EMAIL_ADDRESS.matcher(target).matches()
        }
    }

    // Expects epoch milliseconds and must not be null. Before this year's birthday (month, then
    // day of month) the year difference is reduced by one.
    fun getAge(timestamp: Long?): String
    {
        // The current date comes from the device's default time zone. Born on day 15 of a month,
        // checked on day 10 of that month with a year difference of 24, the result is "23".
        val dob = Calendar.getInstance()
            .apply { time = Date(timestamp!!) }
        val today = Calendar.getInstance()

        val diff = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR)
        val beforeBirthday = today.get(Calendar.MONTH) < dob.get(Calendar.MONTH) ||
            (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))
        val age = if (beforeBirthday) diff - 1 else diff

        return age.toString()
    }

    fun isOnline(context: Context): Boolean
    {
        val conMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = conMgr.activeNetworkInfo
        // A network that is still connecting already counts as online.
        if (netInfo == null || !netInfo.isConnectedOrConnecting)
        {
            return false
        }

        return true
    }

    fun blur(context: Context, image: Bitmap, blurRadius: Float): Bitmap
    {
        // Works at 40% size and does not scale back up; 1001 x 500 becomes 400 x 200, since 400.4
        // rounds to 400.
        val width = (image.width * 0.4f).roundToLong()
        val height = (image.height * 0.4f).roundToLong()

        val inputBitmap = Bitmap.createScaledBitmap(image, width.toInt(), height.toInt(), false)
        // A copy of the scaled input with the same size and config, used as the blur's output
        // target.
        val outputBitmap = Bitmap.createBitmap(inputBitmap)

        val rs = RenderScript.create(context)
        val theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
        val tmpIn = Allocation.createFromBitmap(rs, inputBitmap)
        val tmpOut = Allocation.createFromBitmap(rs, outputBitmap)
        // ScriptIntrinsicBlur accepts radii above 0 and up to 25; other values throw.
        theIntrinsic.setRadius(blurRadius)
        theIntrinsic.setInput(tmpIn)
        theIntrinsic.forEach(tmpOut)
        // The results are copied into the bitmap before the allocations and RenderScript context
        // are destroyed.
        tmpOut.copyTo(outputBitmap)
        tmpIn.destroy()
        tmpOut.destroy()
        theIntrinsic.destroy()
        rs.destroy()

        return outputBitmap
    }

    fun takeScreenshot(activity: Activity): Bitmap?
    {
        var bitmap: Bitmap? = null

        try
        {
            val view = activity.findViewById<View>(android.R.id.content)
            view.isDrawingCacheEnabled = true
            // Copying the cache keeps the result valid after the cache is turned off. If the cache
            // is null, createBitmap throws, the throw is caught, and null is returned.
            bitmap = Bitmap.createBitmap(view.getDrawingCache())
            view.isDrawingCacheEnabled = false
        } catch (throwable: Throwable)
        {
            (throwable as java.lang.Throwable).printStackTrace()
        }

        return bitmap
    }

    fun phoneCall(activity: Activity, phoneNumber: String)
    {
        val intent = Intent(Intent.ACTION_CALL)
        intent.data = Uri.parse("tel:$phoneNumber")

        // Without the permission, no call is placed. The permission is requested only when no
        // rationale is due, so when a rationale is due nothing visible happens, and the caller
        // must retry after the result for REQUEST_CALL_PHONE.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) !=
            PackageManager.PERMISSION_GRANTED
        )
        {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    activity,
                    Manifest.permission.CALL_PHONE
                )
            )
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.CALL_PHONE),
                    Constants.REQUEST_CALL_PHONE
                )

            return
        }
        activity.startActivity(intent)
    }
}
