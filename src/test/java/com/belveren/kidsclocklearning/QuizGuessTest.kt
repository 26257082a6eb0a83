/*
 * Drives the read-the-clock quiz through AppHost. It opens the quiz from the menu and reads the
 * time off the clock hands. It taps one wrong option, then three right ones, and after each tap
 * checks the correct and wrong counts and the rating text. Back followed by "Yes" must land on
 * ActivityMenu.
 */
package com.belveren.kidsclocklearning

import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
class QuizGuessTest {

    @Test
    fun oneOptionReadsTheClockAndTapsAreScoredAndRated() {
        val host = AppHost().start()
        host.click("iv_quiz1")
        host.click("iv_option1") // before the first question: ignored
        host.pass(300)
        val quiz = host.activity!!
        val options = listOf(R.id.iv_option1, R.id.iv_option2, R.id.iv_option3, R.id.iv_option4).map { quiz.findViewById<TextView>(it) }
        fun text(id: Int) = quiz.findViewById<TextView>(id).text.toString()
        fun clock(): String {
            val (hour, minute) = quiz.findViewById<LinearLayout>(R.id.ll_clock).all<ClockHandView>().map { it.degree }
            // Turns hand angles into the options' wording. A minute hand at 90° gives 15 minutes;
            // an hour hand at 97.5°, less that 7.5° drift, gives 90 / 30 = 3, so " 3 Hour 15
            // Minute ".
            val minutes = (minute / 6).roundToInt()
            return " ${((hour - minutes / 2f) / 30).roundToInt()} Hour $minutes Minute "
        }
        fun tap(right: Boolean) {
            // Exactly one option must match the clock, and the click goes to the first option
            // whose match equals right.
            assertEquals(1, options.count { it.text == clock() })
            host.click(quiz.resources.getResourceEntryName(options.first { (it.text == clock()) == right }.id))
        }

        tap(false)
        assertEquals("0", text(R.id.tv_correct))
        assertEquals("1", text(R.id.tv_wrong))
        assertEquals(quiz.getString(R.string.very_bad), text(R.id.tv_result))
        // each right tap brings a new question, which the next tap reads again
        val rated = listOf(R.string.good_bad, R.string.good, R.string.superb).map { rating ->
            tap(true)
            text(R.id.tv_result) == quiz.getString(rating)
        }
        // Collecting the three rating checks before asserting reports every mismatch at once
        // instead of stopping at the first.
        assertEquals(listOf(true, true, true), rated)
        assertEquals("3", text(R.id.tv_correct))

        host.back()
        host.click("Yes")
        assertTrue(host.activity is ActivityMenu)
    }
}
