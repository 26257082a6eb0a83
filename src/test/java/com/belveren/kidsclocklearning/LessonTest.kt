/*
 * Opens the lesson from the menu and checks that horizontal drags page through its pictures,
 * wrapping from learn1 back to learn10 and forward again. A tap or a mostly vertical drag leaves
 * the picture unchanged.
 */
package com.belveren.kidsclocklearning

import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LessonTest {

    @Test
    fun swipesTurnThePicturesAndWrapAtBothEnds() {
        val host = AppHost().start()
        host.click("iv_learn")
        val picture = host.activity!!.findViewById<ImageView>(R.id.iv_help)
        fun shown() = shadowOf(picture.drawable).createdFromResId
        assertEquals(R.drawable.learn1, shown())

        // A rightward drag of 200 px in 50 ms is a fling to the previous picture; from learn1 it
        // wraps to learn10.
        host.drag(50f, 200f, 250f, 210f)
        assertEquals(R.drawable.learn10, shown())
        host.drag(250f, 200f, 50f, 210f)
        assertEquals(R.drawable.learn1, shown())
        host.drag(250f, 200f, 50f, 210f)
        assertEquals(R.drawable.learn2, shown())
        // a tap, and an upward fling, turn nothing
        host.drag(160f, 200f, 160f, 200f)
        host.drag(160f, 400f, 170f, 50f)
        assertEquals(R.drawable.learn2, shown())
    }
}
