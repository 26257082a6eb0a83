/*
 * Exercises the matching quiz, where each of five time labels is dragged onto the one of five
 * clocks whose tag holds the same text. One test plays a round all right and then, after Play
 * Again, with one wrong line, checking the dialog text and the per-label results. The other checks
 * that each clock's hands agree with its tag and that labels and tags cover the same five times.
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
class QuizMatchingTest {

    private val labelIds = listOf(R.id.iv_left1, R.id.iv_left2, R.id.iv_left3, R.id.iv_left4, R.id.iv_left5)
    private val clockIds = listOf(R.id.ll_right1, R.id.ll_right2, R.id.ll_right3, R.id.ll_right4, R.id.ll_right5)

    private fun open(): AppHost = AppHost().start().apply {
        click("iv_quiz3")
        pass(300)
    }

    @Test
    fun fiveRightLinesCongratulateAndOneWrongAsksToTryAgain() {
        val host = open()
        val quiz = host.activity as MainActivityQuizMatching
        fun play(wrong: Boolean): String {
            val labels = labelIds.map { quiz.findViewById<TextView>(it) }
            val clocks = clockIds.map { quiz.findViewById<LinearLayout>(it) }
            labels.forEachIndexed { i, label ->
                val time = labels[if (wrong && i == 0) 1 else i].text
                val (x1, y1) = label.centre()
                val (x2, y2) = clocks.first { it.tag == time }.centre()
                host.drag(x1, y1, x2, y2)
            }
            // The first text in the dialog's view tree is taken as its message.
            return host.texts(host.dialog()!!.window!!.decorView)[0]
        }

        assertEquals(quiz.getString(R.string.exitCongrats), play(false))
        assertEquals(List(5) { true }, quiz.matchResults)
        host.click("Play Again")
        assertTrue(quiz.leftMatchedIds.isEmpty())
        assertEquals(quiz.getString(R.string.exitTryAgain), play(true))
        assertEquals(listOf(false, true, true, true, true), quiz.matchResults)
    }

    @Test
    fun eachClockShowsItsTaggedTimeAndEachLabelNamesOneClock() {
        val quiz = open().activity!!
        val tags = clockIds.map { id ->
            val clock = quiz.findViewById<LinearLayout>(id)
            val (hour, minute) = Regex("(\\d+) Hour\n(\\d+) Minute").matchEntire(clock.tag.toString())!!.destructured
            val hands = clock.all<ClockHandView>()
            // A tag such as "3 Hour\n20 Minute" needs the hour hand at 3 * 30 + 20 / 2 = 100° and
            // the minute hand at 20 * 6 = 120°.
            assertEquals(hour.toInt() * 30 + minute.toInt() / 2f, hands[0].degree, 0.01f)
            assertEquals(minute.toInt() * 6f, hands[1].degree, 0.01f)
            clock.tag.toString()
        }
        assertEquals(5, tags.toSet().size)
        // Five distinct tags and an equal sorted list of label texts mean each label names exactly
        // one clock.
        assertEquals(tags.sorted(), labelIds.map { quiz.findViewById<TextView>(it).text.toString() }.sorted())
    }
}
