/*
 * Downloads a push's picture off the main thread and then shows the notification in big-picture
 * style. doInBackground fetches and decodes the image over HTTP. onPostExecute then runs on the
 * main thread, attaches the image to the supplied builder and posts the notification.
 */
package com.milerix.manager.push

import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import androidx.core.app.NotificationCompat
import com.milerix.manager.push.entities.APPush
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

class APPushImage(private val appush: APPush, private val notificationBuilder: NotificationCompat.Builder,
                  private val notificationManager: NotificationManager): AsyncTask<String, Any, Bitmap?>() {

    /**
     * Returns null when the URL is malformed or the connection or read fails; once opened, the
     * connection is disconnected on every path.
     */
    override fun doInBackground(vararg params: String): Bitmap? {
        try {
            val url = URL(appush.picture)


            val connection = url
                .openConnection() as HttpURLConnection

            try {
                connection.setDoInput(true)
                connection.connect()

                val input = connection.inputStream
                // decodeStream returns null for data it cannot decode, which also leaves the
                // notification without a picture.
                return input.use { BitmapFactory.decodeStream(it) }
            } finally {
                connection.disconnect()
            }

        } catch (e: MalformedURLException) {

            e.printStackTrace()

        } catch (e: IOException) {

            e.printStackTrace()
        }

        return null

    }

    /**
     * Runs even when result is null, so the notification is still posted with an empty big
     * picture. The large icon is hidden in the expanded view, and the title and summary come from
     * the push alert.
     */
    override fun onPostExecute(result: Bitmap?) {
        super.onPostExecute(result)

        // Big Picture notification
        notificationBuilder.setStyle(

                NotificationCompat.BigPictureStyle()
                    .bigPicture(result)
                    .bigLargeIcon(null as Bitmap?)
                    .setBigContentTitle(appush.aps.alert?.title)
                    .setSummaryText(appush.aps.alert?.body)

        )

        // collapseKey serves as the notification id, so a later push with the same key replaces
        // this one.
        notificationManager.notify(appush.collapseKey, notificationBuilder.build())

    }
}
