/*
 * Checks the counters that the interstitial helper keeps in the application: each returns to 0 on
 * its Nth call. After setPremium(false), which turns ads off, a call leaves the counter at 0.
 */
package com.belveren.kidsclocklearning

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InterstitialAdHelperTest {

    @Test
    fun adsTakeEverySecondThirdAndEighthTurnAndNoneWhileOff() {
        val host = AppHost().start()
        val app = host.app
        val ads = app.adHelper!!
        val activity = host.activity!!
        val counts = ArrayList<Int>()
        repeat(2) { ads.showAdEveryTwoClicks(activity); counts.add(app.twoClicksCounter) }
        repeat(3) { ads.showAdEveryThreeClicks(activity); counts.add(app.threeClicksCounter) }
        repeat(8) { ads.showAdEveryEightClicks(activity); counts.add(app.eightClicksCounter) }
        // Two calls give 1 and 0; three give 1, 2 and 0; eight give 1 to 7 and then 0.
        assertEquals(listOf(1, 0, 1, 2, 0, 1, 2, 3, 4, 5, 6, 7, 0), counts)

        app.setPremium(false)
        ads.showAdEveryTwoClicks(activity)
        assertEquals(0, app.twoClicksCounter)
    }
}
