// Stand-in for Google Mobile Ads, an ad service that can't be had here: it shows nothing, and
// reports every ad as loaded so that the app's ad helpers run. Members are named as the app's
// callers call them.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}

class AdSize private constructor(val widthDp: Int) {
    companion object {
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(@Suppress("UNUSED_PARAMETER") context: Context, widthDp: Int): AdSize = AdSize(widthDp)
    }
}

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdOpened() {}
    open fun onAdClicked() {}
    open fun onAdClosed() {}
}

open class AdError(val message: String)

class LoadAdError(message: String) : AdError(message)

open class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdShowedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}

/** A banner that shows nothing: a load reports loaded to its listener. */
class AdView(context: Context) : View(context) {
    private var adSize: AdSize? = null
    private var adListener: AdListener? = null

    /** The stand-in loads the same nothing for every ad unit. */
    fun setAdUnitId(@Suppress("UNUSED_PARAMETER") adUnitId: String) {}

    fun setAdSize(adSize: AdSize) {
        this.adSize = adSize
    }

    fun setAdListener(adListener: AdListener) {
        this.adListener = adListener
    }

    /** A banner takes its ad size's width and 50 dp. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        val size = adSize ?: return setMeasuredDimension(0, 0)
        setMeasuredDimension((size.widthDp * density).toInt(), (50 * density).toInt())
    }

    fun loadAd(@Suppress("UNUSED_PARAMETER") request: AdRequest) {
        Handler(Looper.getMainLooper()).post { adListener?.onAdLoaded() }
    }

    fun pause() {}

    fun resume() {}

    fun destroy() {
        adListener = null
    }
}
