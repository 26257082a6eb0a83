// Stand-in for the Google Play Billing client, which can't be had here. It answers unpaid: nothing
// is owned and every purchase flow ends unpaid. Only a test's own call to setOwned marks a product
// owned.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient(@Suppress("UNUSED_PARAMETER") context: Context) {

    private val handler = Handler(Looper.getMainLooper())
    private var connected = false

    /** Connects to the store; onReady runs on the main thread once connected. */
    fun startConnection(onReady: () -> Unit) {
        handler.post {
            connected = true
            onReady()
        }
    }

    fun isOwned(productId: String): Boolean = connected && productId in owned

    /** Runs the store's purchase screen; onResult gets whether the product is owned when it ends. */
    fun launchBillingFlow(@Suppress("UNUSED_PARAMETER") activity: Activity, productId: String, onResult: (owned: Boolean) -> Unit) {
        check(connected) { "Billing is not connected" }
        handler.post { onResult(isOwned(productId)) }
    }

    fun endConnection() {
        connected = false
        handler.removeCallbacksAndMessages(null)
    }

    companion object {
        private val owned = HashSet<String>()

        /** For tests only: what the store reports as bought. */
        fun setOwned(productId: String, isOwned: Boolean) {
            if (isOwned) owned.add(productId) else owned.remove(productId)
        }
    }
}
