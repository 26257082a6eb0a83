/*
 * Tests the set-the-time quiz, where the child turns the hour and minute hands to the asked time
 * and verifies it. One test drags the hands by touch and checks the answer text, the spoken text
 * and the end dialog; one samples 200 asked times; one sets hand angles directly to fix how they
 * are read in 12- and 24-hour mode.
 */
package com.belveren.kidsclocklearning

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import kotlin.math.cos
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class QuizSetTimeTest {

    private fun open(): AppHost = AppHost().start().apply {
        click("iv_quiz2")
        pass(300)
    }

    /** The question, then the answer. */
    private fun texts(host: AppHost) = host.activity!!.window.decorView.all<TextView>().map { it.text.toString() }

    private fun hands(host: AppHost) = host.activity!!.window.decorView.all<ClockHandView>()

    @Test
    fun handsDraggedToTheAskedTimeVerifyAsCorrectAndAreSpoken() {
        val host = open()
        host.click("iv_verify")
        assertTrue(texts(host)[1].endsWith("WRONG Answer!!!"))

        val (hour, minute) = Regex("(\\d+) hour and (\\d+) Minute").find(texts(host)[0])!!.destructured
        val (x, y) = hands(host)[0].centre()
        // Selects a hand, then drags from the clock's centre to a point 100 pixels away at the
        // given angle, clockwise from twelve because screen y grows downward: 90° ends at (x +
        // 100, y).
        fun turn(hand: String, degree: Double) {
            host.click(hand)
            val radians = Math.toRadians(degree)
            host.drag(x, y, x + 100 * sin(radians).toFloat(), y - 100 * cos(radians).toFloat())
        }
        // The extra 15° aims at the middle of the hour's 30° sector, away from the marks where the
        // reading changes.
        turn("iv_setHour", hour.toInt() * 30 + 15.0)
        turn("iv_setMinute", minute.toInt() * 6.0)
        host.click("iv_verify")

        val answer = "$hour hour $minute Minute \nCORRECT Answer!!!"
        assertEquals(answer, texts(host)[1])
        assertEquals(answer, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)
        assertTrue(host.texts(host.dialog()!!.window!!.decorView).contains(host.app.getString(R.string.exitCongrats)))
        host.click("Play Again")
        assertNull(host.dialog())
        assertEquals("", texts(host)[1])
        assertEquals(texts(host)[0], shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)
    }

    @Test
    fun askedTimesStayOnTheClockFace() {
        val host = open()
        val asked = List(200) {
            host.click("iv_reset")
            Regex("(\\d+) hour and (\\d+) Minute").find(texts(host)[0])!!.destructured.toList().map { it.toInt() }
        }
        assertTrue(asked.all { (hour, minute) -> hour in 1..12 && minute in 1..59 })
    }

    @Test
    fun handAnglesReadAsHoursByTheMarkPassedAndMinutesByTheNearestMark() {
        fun read(host: AppHost, hour: Float, minute: Float): String {
            val (hourHand, minuteHand) = hands(host)
            hourHand.degree = hour
            minuteHand.degree = minute
            host.click("iv_verify")
            return texts(host)[1].substringBefore(" Minute")
        }
        val twelve = open()
        // 59° has passed the 30° mark but not 60°, so it reads as hour 1, while 93 / 6 = 15.5
        // rounds to 16 minutes.
        assertEquals("1 hour 16", read(twelve, 59f, 93f))
        // Both hands at 0° read as 12 hours and 60 minutes.
        assertEquals("12 hour 60", read(twelve, 0f, 0f))

        // commit() writes the flag at once, so the second host opens in 24-hour mode.
        twelve.app.prefs().edit().putBoolean("CLOCK_24", true).commit()
        val twentyFour = open()
        assertEquals("13 hour 15", read(twentyFour, 59f, 92f))
        // In 24-hour mode 59° reads as 13 and 29° as 0 rather than 12; 2 / 6 rounds to minute 0,
        // shown as 60.
        assertEquals("0 hour 60", read(twentyFour, 29f, 2f))
    }
}
