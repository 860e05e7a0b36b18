/*
 * Reads the campaign from the intent and sets up three buttons. Every button ends with finish. The
 * rate and feedback buttons first start an ACTION_VIEW for their URL.
 */
package com.milerix.manager.rating

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.milerix.R

/**
 * Shows a rating campaign: rate opens the store page, feedback (when enabled) the feedback page,
 * later closes.
 */
class APRatingActivity : AppCompatActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.ap_rating_activity)

		// The cast uses as, so launching without an APRatingModel in EXTRA_RATING throws here.
		val rating = intent.getSerializableExtra("EXTRA_RATING") as APRatingModel

		findViewById<TextView>(R.id.ap_rating_title).text = rating.title
		findViewById<TextView>(R.id.ap_rating_message).text = rating.message

		findViewById<Button>(R.id.ap_rating_rate).setOnClickListener {
			// Without a store URL from the campaign, the market link of this app's own package is
			// used.
			openUrl(rating.storeUrl ?: "market://details?id=$packageName")
		}
		findViewById<Button>(R.id.ap_rating_later).setOnClickListener {
			finish()
		}
		val feedback = findViewById<Button>(R.id.ap_rating_feedback)
		// Hidden unless feedback is enabled in APRatingManager and the campaign gives a URL. That
		// condition is what makes the !! below hold.
		feedback.visibility = if (APRatingManager.feedbackEnabled && rating.feedbackUrl != null) View.VISIBLE else View.GONE
		feedback.setOnClickListener {
			openUrl(rating.feedbackUrl!!)
		}
	}

	private fun openUrl(url: String) {
		startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
		// Called after startActivity, so the rating screen closes once the link is launched.
		finish()
	}
}
