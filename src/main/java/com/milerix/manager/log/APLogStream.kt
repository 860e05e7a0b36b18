package com.milerix.manager.log

import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import timber.log.Timber

/**
 * Posts log lines to a stream URL, one after the other on a background thread. A failure is only
 * logged: send never throws.
 */
class APLogStream private constructor(private val url: String) {

	private val executor: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, "APLogStream").apply { isDaemon = true } }

	fun send(message: String) {
		executor.execute {
			try {
				val connection = URL(url).openConnection() as HttpURLConnection
				connection.requestMethod = "POST"
				connection.doOutput = true
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
				connection.outputStream.use { it.write(message.toByteArray(Charsets.UTF_8)) }
				Timber.d("log stream ${connection.responseCode}")
				connection.disconnect()
			} catch (e: Exception) {
				Timber.w("log stream failed: $e")
			}
		}
	}

	companion object {
		private val instances = HashMap<String, APLogStream>()

		@Synchronized
		fun getInstance(url: String): APLogStream {
			return instances.getOrPut(url) { APLogStream(url) }
		}
	}
}
