/*
 * Turns touches on a view into swipe callbacks through a GestureDetector. A fling wider than it is
 * tall calls onSwipeNext when it moves left and onSwipePrevious when it moves right. onTouch
 * clears the swiped flag on each finger down. On finger up it calls onGestureIdle only if no fling
 * was seen, and a cancelled gesture calls onGestureCancel.
 */
package com.belveren.kidsclocklearning

import android.annotation.SuppressLint
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * A horizontal fling to the left is the next item, one to the right the previous one. A touch that
 * ends without a swipe is idle.
 */
abstract class SwipeListener(context: Context) : View.OnTouchListener {

    private var swiped = false

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // The detector reports a fling only if onDown returned true.
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            val dx = e2.x - (e1 ?: return false).x
            // Equal horizontal and vertical travel counts as vertical, so it is no swipe.
            if (abs(dx) <= abs(e2.y - e1.y)) return false
            swiped = true
            if (dx < 0) onSwipeNext() else onSwipePrevious()
            return true
        }
    })

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) swiped = false
        detector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_UP -> if (!swiped) onGestureIdle()
            MotionEvent.ACTION_CANCEL -> onGestureCancel()
        }
        return true
    }

    abstract fun onSwipeNext()

    abstract fun onSwipePrevious()

    abstract fun onGestureIdle()

    abstract fun onGestureCancel()
}
