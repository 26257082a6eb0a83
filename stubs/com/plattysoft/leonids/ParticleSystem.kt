// Stand-in for the Leonids particle library, which no registry here serves. oneShot() emits
// particles of one drawable from an anchor view into the activity's window overlay; each moves outward at a random speed and is removed after its time to live.
package com.plattysoft.leonids

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.view.View
import androidx.core.content.ContextCompat
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.random.Random

class ParticleSystem(private val activity: Activity, private val maxParticles: Int, private val drawable: Int, private val timeToLive: Long) {

    private var speedMin = 0f
    private var speedMax = 0f

    /** Speeds in pixels per millisecond. */
    fun setSpeedRange(speedMin: Float, speedMax: Float): ParticleSystem {
        this.speedMin = speedMin
        this.speedMax = speedMax
        return this
    }

    fun oneShot(anchor: View, count: Int) {
        val overlay = activity.window.decorView.overlay
        val location = IntArray(2)
        anchor.getLocationInWindow(location)
        val centreX = location[0] + anchor.width / 2
        val centreY = location[1] + anchor.height / 2
        repeat(min(count, maxParticles)) {
            val particle = ContextCompat.getDrawable(activity, drawable)!!.mutate()
            val angle = Random.nextDouble(0.0, 2 * Math.PI)
            val speed = speedMin + Random.nextFloat() * (speedMax - speedMin)
            val width = particle.intrinsicWidth
            val height = particle.intrinsicHeight
            particle.setBounds(centreX, centreY, centreX + width, centreY + height)
            overlay.add(particle)
            ValueAnimator.ofFloat(0f, timeToLive.toFloat()).apply {
                duration = timeToLive
                addUpdateListener {
                    val distance = speed * (it.animatedValue as Float)
                    val x = centreX + (cos(angle) * distance).toInt()
                    val y = centreY + (sin(angle) * distance).toInt()
                    particle.setBounds(x, y, x + width, y + height)
                }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        overlay.remove(particle)
                    }
                })
                start()
            }
        }
    }
}
