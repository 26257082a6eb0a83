package com.belveren.kidsclocklearning

import android.app.Activity
import com.android.billingclient.api.BillingClient

/**
 * Tells the listener whether the remove-ads product is owned: once connected, and when a purchase
 * flow ends owned. A purchase flow that ends unpaid changes nothing.
 */
class BillingHelper(private val activity: Activity, private val listener: PremiumListener, private val productId: String) {

    private val client = BillingClient(activity)

    fun connect() {
        client.startConnection {
            if (client.isOwned(productId)) listener.onPremiumLost() else listener.onPremiumGranted()
        }
    }

    fun launchPurchase() {
        client.launchBillingFlow(activity, productId) { owned ->
            if (owned) listener.onPremiumLost()
        }
    }

    fun endConnection() {
        client.endConnection()
    }
}
