/*
 * Drives the menu through AppHost to check the rate prompt, the screens and outgoing intents of
 * the buttons, the kept sound toggle, the remove-ads state, and the exit screen. Within one test
 * every start shares the application and its preferences, so counts and settings carry over as on
 * repeated launches.
 */
package com.belveren.kidsclocklearning

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import com.android.billingclient.api.BillingClient
import com.squareup.picasso.Callback
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class MenuTest {

    private val store = "https://play.google.com/store/apps/details?id=com.belveren.kidsclocklearning"

    @Test
    fun ratePromptComesOnTheFourthOnlineStartAndNeverAfterRate() {
        // The first three starts show no dialog; the fourth shows the rate prompt, which Later
        // closes.
        repeat(3) { assertNull(AppHost().start().dialog()) }
        AppHost().start().click("Later")
        val manager = AppHost().app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = manager.activeNetworkInfo
        // Offline, a start shows no prompt even though the count has passed four. Back online, the
        // next start shows the prompt again, and there it is answered with Rate.
        shadowOf(manager).setActiveNetworkInfo(null)
        assertNull("offline", AppHost().start().dialog())
        shadowOf(manager).setActiveNetworkInfo(online)

        val host = AppHost().start()
        host.click("Rate")
        assertEquals(store, host.outside.single().dataString)
        assertNull(AppHost().start().dialog())
        assertEquals(99999, host.app.prefs().getInt("OPENCOUNT", 0))
    }

    @Test
    fun buttonsOpenTheScreensAndHandOutStoreAndShareIntents() {
        // Each button is tried from a fresh start, so each expected screen opens straight from the
        // menu.
        val screens = mapOf(
            "iv_learn" to ActivityUse::class.java, "iv_quiz1" to MainActivityQuizGuess::class.java,
            "iv_quiz2" to MainActivityQuizSetTime::class.java, "iv_quiz3" to MainActivityQuizMatching::class.java,
            "iv_settings" to SettingsActivity::class.java
        )
        for ((button, screen) in screens) {
            assertEquals(screen, AppHost().start().apply { click(button) }.activity!!.javaClass)
        }
        val host = AppHost().start()
        host.click("brate")
        host.click("iv_shareme")
        // outside[0] is the store intent from brate. outside[1] is the share chooser, whose
        // wrapped EXTRA_INTENT carries a text that ends with the store page address.
        assertEquals(store, host.outside[0].dataString)
        val share = host.outside[1].getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(store))
    }

    @Test
    fun soundToggleIsKeptAndTheNextStartIsSilent() {
        val players = ArrayList<MediaPlayer>()
        // Records every MediaPlayer created from here on; played() looks for one that was started
        // or has played through.
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        fun played() = players.any { shadowOf(it).state in listOf(ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.PLAYBACK_COMPLETED) }
        fun verifyOnSetTime(host: AppHost) {
            host.click("iv_quiz2")
            host.pass(300)
            host.click("iv_verify")
        }

        val first = AppHost().start()
        verifyOnSetTime(first)
        assertTrue(played())
        val speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        assertTrue(speech.lastSpokenText.endsWith("WRONG Answer!!!"))
        // Back and Yes return to the menu, where iv_sound turns the sound off. The next start must
        // read that setting from the preferences.
        first.back()
        first.click("Yes")
        first.click("iv_sound")

        players.clear()
        speech.clearLastSpokenText()
        val second = AppHost().start()
        assertFalse(second.app.isSoundOn)
        verifyOnSetTime(second)
        assertFalse(played())
        assertNull(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)
    }

    @Test
    fun removeAdsStaysUnpaidUntilTheStoreReportsTheProductOwned() {
        fun removeAds(host: AppHost) = host.activity!!.findViewById<View>(R.id.iv_removeads).visibility
        fun bannerShown(host: AppHost) = host.apply { click("iv_quiz1") }.activity!!.findViewById<LinearLayout>(R.id.ll_ads).childCount == 1

        val unpaid = AppHost().start()
        // Starting a purchase that the store never reports as owned changes nothing: the button
        // stays visible, ads stay on and the quiz still has its banner.
        unpaid.click("iv_removeads")
        assertEquals(View.VISIBLE, removeAds(unpaid))
        assertTrue(unpaid.app.isAdsEnabled)
        assertTrue(bannerShown(unpaid))

        // The owned flag is static, so finally resets it and no other test sees an owned product.
        BillingClient.setOwned("com.belveren.kidsclocklearning.removeads", true)
        try {
            val owned = AppHost().start()
            assertEquals(View.GONE, removeAds(owned))
            assertFalse(owned.app.isAdsEnabled)
            assertFalse(bannerShown(owned))
        } finally {
            BillingClient.setOwned("com.belveren.kidsclocklearning.removeads", false)
        }
    }

    @Test
    fun backOpensTheExitScreenWhoseExitClosesTheMenu() {
        val host = AppHost().start()
        host.back()
        val list = host.activity!!.findViewById<ListView>(R.id.lv_more_apps)
        assertEquals(2, list.count)
        // a row that waited for an online icon and is reused for a bundled one keeps the bundled one
        val url = list.resources.getStringArray(R.array.moreAppUrls)[0]
        // Builds a row for an online entry and then reuses that view for a bundled entry, as a
        // list does while scrolling.
        val adapter = MoreApplicationAdapter(host.activity!!, R.layout.more_application_row,
            arrayListOf(MoreApplication("online", url, false), MoreApplication("bundled", "more_app2", true)))
        val row = adapter.getView(1, adapter.getView(0, null, list), list)
        var loaded = false
        Picasso.get().load(url).memoryPolicy(MemoryPolicy.NO_CACHE).fetch(object : Callback {
            override fun onSuccess() { loaded = true }
            override fun onError(e: Exception) {}
        })
        // Waits up to about 2 s of real time, pumping the main looper, for the online icon to
        // load. The reused row must still show the bundled more_app2 afterwards.
        for (i in 1..100) if (!loaded) { Thread.sleep(20); host.pass(250) }
        assertTrue(loaded)
        assertEquals(R.drawable.more_app2, shadowOf(row.findViewById<ImageView>(R.id.MoreAppScreen).drawable).createdFromResId)
        host.click("Cancel")
        assertTrue(host.activity is ActivityMenu)
        // A second back reopens the exit screen. Exit then finishes it and the menu, which leaves
        // no activity.
        host.back()
        host.click("Exit")
        assertNull(host.activity)
    }
}
