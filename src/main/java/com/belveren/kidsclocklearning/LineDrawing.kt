/*
 * An overlay on which the child drags from a left item to a right clock. It asks the activity
 * which items lie under the finger. On a completed pair it records both ids in the activity,
 * counts the pair and calls checkAnswers. Kept lines are coloured by matchResults index by index,
 * and the line in progress is blue. setAct must be called before the first touch or draw, because
 * both read act.
 */
package com.belveren.kidsclocklearning

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * The matching quiz's drawing layer: a line drawn from a left label to a right clock pairs them.
 */
class LineDrawing(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private lateinit var act: MainActivityQuizMatching

    /** Pairs drawn so far. */
    var currPos = 0

    /** Kept lines as startX, startY, endX, endY, in the order of act.matchResults. */
    private val lines = ArrayList<FloatArray>()
    private var current: FloatArray? = null
    private val paint = Paint().apply {
        strokeWidth = 8f
        strokeCap = Paint.Cap.ROUND
    }

    fun setAct(act: MainActivityQuizMatching) {
        this.act = act
    }

    fun clearLines() {
        lines.clear()
        current = null
        currPos = 0
        invalidate()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                act.leftSelected = false
                act.rightSelected = false
                act.findTouchedWord(x, y)
                // Each touch starts with nothing selected, and a line begins only if
                // findTouchedWord marks a left item under the down point; a drag from anywhere
                // else draws nothing.
                current = if (act.leftSelected) floatArrayOf(x, y, x, y) else null
            }
            MotionEvent.ACTION_MOVE -> current?.let {
                it[2] = x
                it[3] = y
            }
            MotionEvent.ACTION_UP -> current?.let {
                current = null
                act.findTouchedWord(x, y)
                // Without a right item under the release point, the line is dropped and no pair is
                // recorded.
                if (act.rightSelected) {
                    it[2] = x
                    it[3] = y
                    act.leftMatchedIds.add(act.ivUsedLeft.id)
                    act.rightMatchedIds.add(act.llUsedRight.id)
                    lines.add(it)
                    currPos++
                    act.checkAnswers()
                }
            }
            // A cancelled gesture drops the line in progress but keeps the finished pairs.
            MotionEvent.ACTION_CANCEL -> current = null
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        lines.forEachIndexed { i, line ->
            paint.color = if (act.matchResults.getOrElse(i) { true }) Color.GREEN else Color.RED
            canvas.drawLine(line[0], line[1], line[2], line[3], paint)
        }
        current?.let {
            paint.color = Color.BLUE
            canvas.drawLine(it[0], it[1], it[2], it[3], paint)
        }
    }
}
