/*
 * Shows a loop of ten learning pictures, moving forward or back on each swipe and wrapping around
 * at either end.
 */
package com.belveren.kidsclocklearning

import android.os.Bundle
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

class ActivityUse : AppCompatActivity() {

    private lateinit var ivUse: ImageView

    /**
     * Index into learnImages, kept within 0 to 9 by the swipe handlers.
     */
    var currentIndex = 0

    val learnImages = intArrayOf(
        R.drawable.learn1, R.drawable.learn2, R.drawable.learn3, R.drawable.learn4, R.drawable.learn5,
        R.drawable.learn6, R.drawable.learn7, R.drawable.learn8, R.drawable.learn9, R.drawable.learn10
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.how_to_learn)

        ivUse = findViewById(R.id.iv_help)

        Toast.makeText(this, resources.getString(R.string.noteSwipe), Toast.LENGTH_LONG).show()

        // Matches the starting index 0.
        ivUse.setImageResource(R.drawable.learn1)

        ivUse.setOnTouchListener(object : SwipeListener(this@ActivityUse) {

            override fun onSwipeNext() {
                // A next swipe from index 9 makes 10, which wraps to 0.
                currentIndex++
                if (currentIndex > 9) currentIndex = 0
                ivUse.setImageResource(learnImages[currentIndex])
            }

            override fun onSwipePrevious() {
                // A previous swipe from index 0 makes -1, which wraps to 9.
                currentIndex--
                if (currentIndex < 0) currentIndex = 9
                ivUse.setImageResource(learnImages[currentIndex])
            }

            override fun onGestureIdle() {}

            override fun onGestureCancel() {}
        })
    }
}
