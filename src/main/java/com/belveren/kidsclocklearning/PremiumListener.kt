package com.belveren.kidsclocklearning

/**
 * What BillingHelper reports: granted while the remove-ads product is not owned, lost once it is.
 */
interface PremiumListener {
    fun onPremiumGranted()
    fun onPremiumLost()
}
