/*
 * A matching quiz screen: five left labels each show a random clock time as text, and five right
 * clock faces show the same times in a different order. About 100 ms after onCreate, clock faces
 * and hands are built inside the right layouts and setupQuiz fills them. Each time string becomes
 * the tag of its right layout, which serves as the answer key. findTouchedWord, checkAnswers and
 * the public selection fields and id lists form the surface used by the LineDrawing view, which
 * receives this activity through setAct; checkAnswers ends the round with confetti and a result
 * dialog whose Play Again reruns setupQuiz.
 */
package com.belveren.kidsclocklearning

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.plattysoft.leonids.ParticleSystem
import kotlin.math.min

class MainActivityQuizMatching : AppCompatActivity(), DialogActionListener {
    private lateinit var appObject: MainTTSApplication
    private lateinit var llAds: LinearLayout
    private lateinit var llMain: LinearLayout
    private lateinit var llToolbar: LinearLayout
    /**
     * Right-side child last hit by findTouchedWord; it is public so other code can read the
     * current choice.
     */
    lateinit var llUsedRight: LinearLayout
    private lateinit var llWords: LinearLayout
    private lateinit var llWordsLeft: LinearLayout
    private lateinit var llWordsRight: LinearLayout
    // Ye wo array hai jo dynamic clock faces ke LinearLayouts ko hold karega.
    private val llRight = arrayOfNulls<LinearLayout>(5)

    private lateinit var ivLeft1: TextView
    private lateinit var ivLeft2: TextView
    private lateinit var ivLeft3: TextView
    private lateinit var ivLeft4: TextView
    private lateinit var ivLeft5: TextView
    lateinit var ivUsedLeft: TextView
    /**
     * Both flags are only ever set to true in this file, by findTouchedWord; nothing here resets
     * them.
     */
    var leftSelected = false
    var rightSelected = false
    private lateinit var ivLine: LineDrawing
    /**
     * Zero until the delayed runnable in onCreate runs; findTouchedWord subtracts it from window y
     * positions.
     */
    private var toolbarHeight = 0
    private var density = 0f
    private var screenWidth = 0
    private var screenHeight = 0
    /**
     * Recomputed from scratch by each checkAnswers call and read by showResultDialog to pick the
     * message.
     */
    private var wrongCount = 0
    private lateinit var randomUtil: RandomUtil
    private lateinit var exitDialog: ExitDialog

    private lateinit var soundPlayer: FeedbackSoundPlayer

    private var adBanner: BannerAdHelper? = null

    // Ye clock hands ka array hai jo dynamically banenge.
    private val hourHands = arrayOfNulls<ClockHandView>(5)
    private val minuteHands = arrayOfNulls<ClockHandView>(5)
    /**
     * Entries stay null when the second hand is hidden, so setupQuiz reaches them only through
     * safe calls.
     */
    private val secondHands = arrayOfNulls<ClockHandView>(5)

    /**
     * Parallel lists: entry i of each holds a left label id and a right layout id that form one
     * pair, so checkAnswers needs both to grow together.
     */
    val leftMatchedIds = ArrayList<Int>()
    val rightMatchedIds = ArrayList<Int>()
    /**
     * One entry per pair, in pair order, rebuilt on every checkAnswers call.
     */
    val matchResults = ArrayList<Boolean>()

    override fun onDialogExit() {
        finish()
    }

    override fun onDialogCancel() {
    }

    /**
     * Reuses the existing clock faces; setupQuiz only re-randomises the times and clears the pair
     * lists and lines.
     */
    override fun onDialogPlayAgain() {
        appObject.getAdHelper()?.showAd(this)
        setupQuiz()
    }

    override fun onDialogDismiss() {
    }

    private fun showExitDialog() {
        exitDialog.show("", "", "Yes", "No", "", "EXIT")
    }

    // LinearLayout ki size milne ke baad, hum yaha code chalayenge
    // taaki clock faces ko dynamically create kar sake.
    private fun createClockFaces() {
        // All five faces are sized from the first right layout, which assumes the five rows are
        // the same size; before layout the width is 0 and every face gets size 0.
        val parentLayout = llRight[0]!!
        val parentWidth = parentLayout.width
        val parentHeight = parentLayout.height

        // Clock faces ko choti size pe rakhein (thoda bada padding ke sath)
        val clockSizePx = (min(parentWidth, parentHeight) * 0.85).toInt()

        for (i in 0..4) {
            val clockFrame = FrameLayout(baseContext)

            val clockFrameLayoutParams = LinearLayout.LayoutParams(clockSizePx, clockSizePx)
            clockFrame.layoutParams = clockFrameLayoutParams
            // Centres the face horizontally: with the numbers above, (200 - 136) / 2 = 32 px.
            clockFrame.x = (parentWidth - clockSizePx).toFloat() / 2
            clockFrame.y = 5f
            clockFrame.setBackgroundResource(appObject.getClockFaceResource())
            llRight[i]!!.addView(clockFrame)

            // Each hand fills the whole frame and is stacked in add order, so the minute hand
            // draws over the hour hand and the second hand over both.
            hourHands[i] = ClockHandView(this, R.drawable.analogclock_hand_hour).apply {
                layoutParams = LinearLayout.LayoutParams(clockSizePx, clockSizePx)
                setInitDegree(0)
                isEnabled = false
            }
            clockFrame.addView(hourHands[i])

            minuteHands[i] = ClockHandView(this, R.drawable.analogclock_hand_minute).apply {
                layoutParams = LinearLayout.LayoutParams(clockSizePx, clockSizePx)
                setInitDegree(0)
                isEnabled = false
            }
            clockFrame.addView(minuteHands[i])

            // The setting is read only once, here; turning it on later adds no second hands to
            // faces that already exist.
            if (appObject.isSecondHandShown()) {
                secondHands[i] = ClockHandView(this, R.drawable.analogclock_hand_second).apply {
                    layoutParams = LinearLayout.LayoutParams(clockSizePx, clockSizePx)
                    setInitDegree(0)
                    isEnabled = false
                }
                clockFrame.addView(secondHands[i])
            }
        }
    }

    private fun setupQuiz() {
        val tempList = ArrayList<String>()
        val times = ArrayList<String>()
        leftMatchedIds.clear()
        rightMatchedIds.clear()
        ivLine.clearLines()

        var count = 0
        // count advances only when a string is new, so hand index and llRight index stay aligned
        // while duplicates are dropped and retried.
        while (tempList.size < 5) {
            var randHour = randomUtil.randomBetween(1, 13)
            // In 24-hour mode the hour is shifted by 12, and a result of 24 is written as 0.
            if (appObject.is24HourClock()) {
                randHour += 12
            }

            randHour = if (randHour == 24) {
                0
            } else {
                randHour
            }

            val randMin = randomUtil.randomBetween(1, 59)
            val randSec = randomUtil.randomBetween(1, 59)

            // 30 degrees per hour plus half a degree per minute: 3:20 gives 90 + 10 = 100. An hour
            // of 15 gives 450, a full turn past 90.
            val hourDegrees = (randHour * 30 +( randMin * 30).toFloat()/60)
            // 6 degrees per unit: 20 minutes gives 120 degrees.
            val minuteDegrees = (randMin * 6).toFloat()
            val secondDegrees = (randSec * 6).toFloat()

            // The display text doubles as the answer key, so two times that produce the same
            // string count as duplicates.
            val randomTimeString = if (appObject.isSecondHandShown()) {
                "$randHour Hour\n$randMin Minute\n$randSec Second"
            } else {
                "$randHour Hour\n$randMin Minute"
            }

            if (!tempList.contains(randomTimeString)) {
                hourHands[count]?.setDegree(hourDegrees)
                minuteHands[count]?.setDegree(minuteDegrees)
                if (appObject.isSecondHandShown()) {
                    secondHands[count]?.setDegree(secondDegrees)
                }

                // The right layout's tag is what checkAnswers compares against.
                llRight[count]!!.tag = randomTimeString

                tempList.add(randomTimeString)
                times.add(randomTimeString)
                count++
            }
        }

        // Only the left labels are shuffled; the right faces keep generation order, so matching
        // pairs usually sit in different rows.
        times.shuffle()

        ivLeft1.text = times[0]
        ivLeft2.text = times[1]
        ivLeft3.text = times[2]
        ivLeft4.text = times[3]
        ivLeft5.text = times[4]

        // Tags mirror the texts, but checkAnswers compares the label text, not this tag.
        ivLeft1.tag = times[0]
        ivLeft2.tag = times[1]
        ivLeft3.tag = times[2]
        ivLeft4.tag = times[3]
        ivLeft5.tag = times[4]
    }

    private fun showResultDialog() {
        // A single wrong pair is enough to show the try-again message instead of the
        // congratulations message; both offer Play Again.
        if (this.wrongCount > 0) {
            this.exitDialog.show("", "", "Play Again", "", this.resources.getString(R.string.exitTryAgain), "RATING")
            return
        }
        this.exitDialog.show("", "", "Play Again", "", this.resources.getString(R.string.exitCongrats), "RATING")
    }

    private fun showConfetti() {
        // Three bursts of 100 particles each, one per colour, with 2000 ms lifetimes, emitted from
        // llMain.
        ParticleSystem(this, 100, R.drawable.ic_partical_yellow, 2000L).setSpeedRange(0.2f, 0.1f).oneShot(this.llMain, 100)
        ParticleSystem(this, 100, R.drawable.ic_partical_red, 2000L).setSpeedRange(0.2f, 0.1f).oneShot(this.llMain, 100)
        ParticleSystem(this, 100, R.drawable.ic_partical_green, 2000L).setSpeedRange(0.2f, 0.1f).oneShot(this.llMain, 100)
    }

    fun checkAnswers() {
        this.matchResults.clear()
        this.wrongCount = 0
        for (i in this.leftMatchedIds.indices) {
            val leftTextView = findViewById<TextView>(this.leftMatchedIds[i])
            val rightLinearLayout = findViewById<LinearLayout>(this.rightMatchedIds[i])
            val leftText = leftTextView.text
            // A pair is correct when the left label's text equals the time string stored on the
            // right layout.
            if (leftText == rightLinearLayout.tag.toString()) {
                this.matchResults.add(true)
                // A sound plays only for the entry at index ivLine.currPos - 1; earlier pairs are
                // re-scored silently.
                if (i == this.ivLine.currPos - 1) {
                    this.soundPlayer.playCorrectSound()
                }
            } else {
                this.matchResults.add(false)
                this.wrongCount++
                if (i == this.ivLine.currPos - 1) {
                    this.soundPlayer.playWrongSound()
                }
            }
        }
        // Past 4 means at least five positions in ivLine, and only then does the round finish.
        if (this.ivLine.currPos > 4) {
            showConfetti()
            showResultDialog()
        }
    }

    /**
     * Back does not close the screen directly; the exit dialog decides.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_matching)
        appObject = (applicationContext as MainTTSApplication)
        screenHeight = resources.displayMetrics.heightPixels
        screenWidth = resources.displayMetrics.widthPixels
        density = resources.displayMetrics.density
        randomUtil = RandomUtil()

        // Settings are copied into the application object before the delayed setup reads them.
        appObject.set24HourClock(appObject.prefs().getBoolean("CLOCK_24", false))
        appObject.setSecondHandShown(appObject.prefs().getBoolean("SECOND_HAND", false))

        llAds = findViewById(R.id.ll_ads)
        llMain = findViewById(R.id.ll_main)
        llToolbar = findViewById(R.id.ll_toolbar)
        llWords = findViewById(R.id.ll_words)
        llWordsLeft = findViewById(R.id.ll_words_left)
        llWordsRight = findViewById(R.id.ll_words_right)

        ivLeft1 = findViewById(R.id.iv_left1)
        ivLeft2 = findViewById(R.id.iv_left2)
        ivLeft3 = findViewById(R.id.iv_left3)
        ivLeft4 = findViewById(R.id.iv_left4)
        ivLeft5 = findViewById(R.id.iv_left5)

        // llRight ko yahan initialize karein
        llRight[0] = findViewById(R.id.ll_right1)
        llRight[1] = findViewById(R.id.ll_right2)
        llRight[2] = findViewById(R.id.ll_right3)
        llRight[3] = findViewById(R.id.ll_right4)
        llRight[4] = findViewById(R.id.ll_right5)

        ivLine = findViewById(R.id.iv_line)
        ivLine.setAct(this)
        appObject.getAdHelper()?.showAdEveryTwoClicks(this)
        exitDialog = ExitDialog(this, this, false, appObject.isAdsEnabled())

        if (appObject.isAdsEnabled()) {
            this.adBanner = BannerAdHelper(this, false)
            this.llAds.addView(this.adBanner!!.adView)
        }

        soundPlayer = FeedbackSoundPlayer(this)

        // The 100 ms delay lets the views get measured first, since toolbarHeight and the row size
        // in createClockFaces are zero before layout.
        Handler(Looper.getMainLooper()).postDelayed({
            toolbarHeight = llToolbar.height
            // Iss method ko call karein jo clock faces ko dynamically create karega
            createClockFaces()
            setupQuiz()
        }, 100)
    }

    /**
     * Releases ad, dialog and sound resources that onCreate created.
     */
    override fun onDestroy() {
        super.onDestroy()
        this.adBanner?.destroy()
        exitDialog.destroy()
        soundPlayer.release()
    }

    override fun onPause() {
        super.onPause()
        this.adBanner?.pause()
        exitDialog.pause()
    }

    public override fun onResume() {
        super.onResume()
        this.adBanner?.resume()
        exitDialog.resume()
    }

    /**
     * A point hits a child when it lies inside the child's window rectangle shifted up by
     * toolbarHeight. Example: a child at window (20, 300), 150x80 px, with a 56 px toolbar accepts
     * x 20..170 and y 244..324. If children overlap, the last match wins.
     */
    fun findTouchedWord(x: Float, y: Float) {
        var foundLeft = false
        val last = llWordsLeft.childCount
        for (i in 0 until last) {
            val location = IntArray(2)
            llWordsLeft.getChildAt(i).getLocationInWindow(location)
            val ivLeft = location[0]
            val ivTop = location[1]
            if (ivLeft <= x && x <= ivLeft + llWordsLeft.getChildAt(i).width && ivTop - toolbarHeight <= y && y <= (ivTop - toolbarHeight) + llWordsLeft.getChildAt(
                    i
                ).height
            ) {
                ivUsedLeft = llWordsLeft.getChildAt(i) as TextView
                leftSelected = true
                foundLeft = true
            }
        }
        // The right column is searched only when no left label was hit.
        if (!foundLeft) {
            val last2 = llWordsRight.childCount
            for (i2 in 0 until last2) {
                val location2 = IntArray(2)
                llWordsRight.getChildAt(i2).getLocationInWindow(location2)
                val ivRight = location2[0]
                val ivTop2 = location2[1]
                if (ivRight <= x && x <= ivRight + llWordsRight.getChildAt(i2).width && ivTop2 - toolbarHeight <= y && y <= (ivTop2 - toolbarHeight) + llWordsRight.getChildAt(
                        i2
                    ).height
                ) {
                    // The cast requires every child of the right column to be a LinearLayout.
                    llUsedRight = llWordsRight.getChildAt(i2) as LinearLayout
                    rightSelected = true
                }
            }
        }
    }
}
