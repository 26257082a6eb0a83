/*
 * Creates a Google Mobile Ads banner view, picks the test or live ad unit ID from the debug flag,
 * sizes it as an anchored adaptive banner matching the screen width, and requests an ad as soon as
 * it is constructed. When the first ad arrives, the listener gives the view wrap-content
 * LinearLayout parameters. Callers place the public adView in their layout and forward lifecycle
 * events through pause, resume and destroy.
 */
package com.belveren.kidsclocklearning

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

class BannerAdHelper(private val myCtx: Context, debug: Boolean) {

    private var adLoaded = false
    val adView = AdView(myCtx)
    private var screenHeight: Float = 0f
    /**
     * The passed Context must be an Activity, or construction fails with a ClassCastException.
     */
    private val activity: Activity = myCtx as Activity

    init {
        adView.setAdUnitId(if(debug)
            myCtx.getString(R.string.adunitidBannerTest)
            else myCtx.getString(R.string.adunitidBanner))
        // The listener is installed before the request is sent, so the load result reaches it.
        setupAdListener()
        loadBannerAd()
    }

    private fun computeAdSize(): AdSize {
        val outMetrics = activity.resources.displayMetrics
        val density = outMetrics.density
        val adWidthPixels = outMetrics.widthPixels.toFloat()
        screenHeight = outMetrics.heightPixels.toFloat()

        // Adaptive banners take the width in dp, for example 1080 px at density 2.75 gives 392 dp
        // after truncation.
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(myCtx, adWidth)
    }

    private fun loadBannerAd() {

        val adRequest = AdRequest.Builder().build()

        val adSize = computeAdSize()
        adView.setAdSize(adSize)
        adView.loadAd(adRequest)
    }

    private fun showBanner() {
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        adView.setLayoutParams(layoutParams)
        adLoaded = true
    }

    private fun setupAdListener() {
        adView.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                // The flag makes the layout parameters get set only on the first load, and later
                // refreshes skip this step.
                if (!adLoaded) {
                    showBanner()
                }
            }
            override fun onAdOpened() {
            }

            override fun onAdClicked() {
            }
            override fun onAdClosed() {
            }
        })
    }

    fun pause() {
        adView.pause()
    }

    fun resume() {
        adView.resume()
    }
    fun destroy() {
        adView.destroy()
    }
}
