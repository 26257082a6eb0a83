/*
 * Keeps at most one loaded interstitial ad and shows it either on demand or after a counted number
 * of calls. The counters live on the MainTTSApplication object, so they carry over between helper
 * instances and activities. When no ad is ready, a show call loads one instead, so that call shows
 * nothing and a later call may. A shown ad clears the stored reference, and dismissing it starts
 * the next load. Every entry point returns at once while the app's isAdsEnabled flag is false.
 */
package com.belveren.kidsclocklearning

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class InterstitialAdHelper(myCtx: Context) {

    private var interstitialAd: InterstitialAd? = null
    private val context: Context = myCtx
    /**
     * The application class must be MainTTSApplication, or the cast throws.
     */
    private var app: MainTTSApplication = myCtx.applicationContext as MainTTSApplication

    fun showAd(myActivity: Context) {
        if (!app.isAdsEnabled) return
        // With no loaded ad the safe call yields null, so the elvis branch starts a load instead
        // of showing.
        interstitialAd?.show(myActivity as Activity)
            ?: loadAd()
    }

    fun showAdEveryTwoClicks(myActivity: Context) {
        if (!app.isAdsEnabled) return
        app.twoClicksCounter = app.twoClicksCounter + 1
        // Example: the first call raises the counter from 0 to 1 and does nothing more, and the
        // second raises it to 2, shows or loads, and resets it to 0 whether or not an ad appeared.
        if (app.twoClicksCounter >= 2) {
            interstitialAd?.show(myActivity as Activity)
                ?: loadAd()
            app.twoClicksCounter = 0
        }
    }

    fun showAdEveryEightClicks(myActivity: Context) {
        if (!app.isAdsEnabled) return
        app.eightClicksCounter = app.eightClicksCounter + 1
        if (app.eightClicksCounter >= 8) {
            interstitialAd?.show(myActivity as Activity)
                ?: loadAd()
            app.eightClicksCounter = 0
        }
    }

    fun showAdEveryThreeClicks(myActivity: Context) {
        if (!app.isAdsEnabled) return
        app.threeClicksCounter = app.threeClicksCounter + 1
        if (app.threeClicksCounter >= 3) {
            interstitialAd?.show(myActivity as Activity)
                ?: loadAd()
            app.threeClicksCounter = 0
        }
    }


    fun loadAd() {
        if (!app.isAdsEnabled) return
        val adRequest: AdRequest = AdRequest.Builder().build()
        // Loading is asynchronous, so the result only reaches interstitialAd through the callback
        // below.
        InterstitialAd.load(
            context,
            context.resources.getString(R.string.adunitid),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {

                    Log.d("FullScreenAdsTAG", adError.message)
                    // A null reference makes the next show call try a new load.
                    interstitialAd = null
                }

                override fun onAdLoaded(interstitialAdPara: InterstitialAd) {
                    interstitialAd = interstitialAdPara
                    // The callback is attached before any show, so show and dismiss events are
                    // caught.
                    interstitialAd!!.setFullScreenContentCallback(object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            // Reloading after dismissal gets an ad ready for the next trigger.
                            loadAd()
                        }
                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        }

                        override fun onAdShowedFullScreenContent() {
                            // The reference is cleared once shown, so the same ad is not shown
                            // twice, and a show call before the reload finishes starts another
                            // load.
                            interstitialAd = null
                        }
                    })
                }
            })
    }
}
