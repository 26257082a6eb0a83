package com.belveren.kidsclocklearning

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog

/**
 * Asks to rate the app. Rate opens the store page and stops the prompt for good.
 */
class RateDialog {

    fun show(activity: Activity) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.rateTitle)
            .setMessage(R.string.rateMessage)
            .setPositiveButton(R.string.rate) { _, _ ->
                // 99999 is the OPENCOUNT that ActivityMenu.checkRatePrompt reads as "never ask again".
                (activity.application as MainTTSApplication).editor().putInt("OPENCOUNT", 99999).apply()
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.belveren.kidsclocklearning")))
            }
            .setNegativeButton(R.string.later, null)
            .show()
    }
}
