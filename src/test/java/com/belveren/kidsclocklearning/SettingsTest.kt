/*
 * Changes three settings through the settings screen, then checks that they reach the app object,
 * hold across a fresh start and shape the next read-the-clock quiz.
 */
package com.belveren.kidsclocklearning

import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Test
    fun changesReachTheAppAndTheNextQuiz() {
        val host = AppHost().start()
        host.click("iv_settings")
        host.click("24-hour clock")
        host.click("Show the second hand")
        host.click("Speech speed")
        host.click("Fast")
        assertTrue(host.app.is24HourClock)
        assertTrue(host.app.isSecondHandShown)
        assertEquals(1.5f, host.app.speechRate)
        // Overwriting the live value first means the 1.5 below cannot come from this instance's
        // field.
        host.app.speechRate = 1f
        assertEquals("the next start reads the stored speed", 1.5f, AppHost().start().app.speechRate)

        host.back()
        host.click("iv_quiz1")
        host.pass(300)
        val quiz = host.activity!!
        // The second-hand setting adds a third hand to the hour and minute hands.
        assertEquals(3, quiz.findViewById<LinearLayout>(R.id.ll_clock).all<ClockHandView>().size)
        val options = listOf(R.id.iv_option1, R.id.iv_option2, R.id.iv_option3, R.id.iv_option4).map { quiz.findViewById<TextView>(it).text.toString() }
        for (option in options) {
            val (hour) = Regex(" (\\d+) Hour \\d+ Minute \\d+ Second ").matchEntire(option)!!.destructured
            // With the 24-hour clock every option shows seconds and an hour of 13 to 23 or 0,
            // never 1 to 12.
            assertTrue(option, hour.toInt() in 13..23 || hour == "0")
        }
    }
}
