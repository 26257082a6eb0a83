/*
 * Shows an AlertDialog on the activity and forwards its buttons, cancel and dismiss to the
 * listener; the positive button means exit for type EXIT and play again otherwise. Only one dialog
 * is kept, and pause, resume and destroy pass the activity's lifecycle on to the banner.
 */
package com.belveren.kidsclocklearning

import android.app.Activity
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog

/**
 * The quizzes' dialog: "EXIT" asks whether to leave, "RATING" shows the round's result. While
 * adsEnabled it carries a banner.
 */
class ExitDialog(private val activity: Activity, private val listener: DialogActionListener, debug: Boolean, adsEnabled: Boolean) {

    private val adBanner: BannerAdHelper? = if (adsEnabled) BannerAdHelper(activity, debug) else null
    private var dialog: AlertDialog? = null

    /**
     * An empty button text means no such button.
     */
    fun show(title: String, message: String, positive: String, negative: String, text: String, type: String) {
        // Dismissing the old dialog fires its onDialogDismiss before the new one appears.
        dialog?.dismiss()
        val builder = AlertDialog.Builder(activity)
        if (title.isNotEmpty()) builder.setTitle(title)
        builder.setMessage(message.ifEmpty { if (type == "EXIT") activity.getString(R.string.exitQuiz) else text })
        if (positive.isNotEmpty()) {
            builder.setPositiveButton(positive) { _, _ ->
                if (type == "EXIT") listener.onDialogExit() else listener.onDialogPlayAgain()
            }
        }
        if (negative.isNotEmpty()) builder.setNegativeButton(negative) { _, _ -> listener.onDialogNo() }
        builder.setOnCancelListener { listener.onDialogCancel() }
        builder.setOnDismissListener { listener.onDialogDismiss() }
        adBanner?.let {
            (it.adView.parent as? ViewGroup)?.removeView(it.adView)
            builder.setView(it.adView)
        }
        dialog = builder.show()
    }

    fun pause() {
        adBanner?.pause()
    }

    fun resume() {
        adBanner?.resume()
    }

    fun destroy() {
        dialog?.dismiss()
        adBanner?.destroy()
    }
}
