/*
 * Draws one clock hand as a drawable stretched over the whole view and rotated about its centre,
 * and lets a finger set the hand's angle. setDegree and setInitDegree store their angle and
 * invalidate, and onDraw rotates by the sum of the two; onTouchEvent turns the touch point into a
 * degree and applies it through setDegree.
 */
package com.belveren.kidsclocklearning;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * One clock hand: its drawable fills the view, turned about the view's centre by degree plus
 * initDegree, clockwise from twelve o'clock. While enabled, a touch turns the hand to the finger.
 */
public class ClockHandView extends View {

    private final Drawable hand;
    private float degree;
    private int initDegree;

    public ClockHandView(Context context, int handDrawable) {
        super(context);
        hand = ContextCompat.getDrawable(context, handDrawable);
    }

    public float getDegree() {
        return degree;
    }

    public void setDegree(float degree) {
        this.degree = degree;
        invalidate();
    }

    public int getInitDegree() {
        return initDegree;
    }

    public void setInitDegree(int initDegree) {
        this.initDegree = initDegree;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // With degree 90 and initDegree 0, a hand drawn pointing up shows three o'clock.
        canvas.rotate(degree + initDegree, getWidth() / 2f, getHeight() / 2f);
        hand.setBounds(0, 0, getWidth(), getHeight());
        hand.draw(canvas);
        canvas.restore();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        // atan2(dx, -dy) measures from straight up, clockwise, because screen y grows downward. A
        // touch right of centre gives 90, below gives 180, and left gives -90, which the next step
        // maps to 270.
        double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        setDegree((float) ((angle + 360) % 360));
        return true;
    }
}
