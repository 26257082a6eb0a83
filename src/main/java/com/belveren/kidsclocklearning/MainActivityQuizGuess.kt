/*
 * Runs a clock-reading quiz in which an analog face shows a random time and the child picks which
 * of four text options names it. onCreate copies settings and binds views, then a delayed
 * buildClockFace sizes the face to the clock area and calls newQuestion. newQuestion draws a time
 * and turns the hands; showOptions and fillOptions then put the answer in one random slot and
 * different random times in the other three. Taps go through onClick to checkAnswer, which
 * compares the tapped option's tag with quizStr, updates the counters and the rating, and on a
 * correct tap schedules the next question one second later. The answered flag decides whether taps
 * count between these steps.
 */
package com.belveren.kidsclocklearning

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.View.OnClickListener
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.plattysoft.leonids.ParticleSystem

/**
 * The activity is its own listener for three things: clicks on the four options, the end of the
 * bounce animation, and the exit dialog's buttons.
 */
@Suppress("DEPRECATION")
class MainActivityQuizGuess : AppCompatActivity(), OnClickListener, AnimationListener, DialogActionListener {
    private var density = 0f
    private var screenWidth = 0
    private var screenHeight = 0

    /**
     * Both counters only grow while the activity lives, and updateScore derives the rating from
     * them.
     */
    private var correctCount = 0
    private var wrongCount = 0
    // True until the first question is built, so taps on the still empty options are ignored.
    private var answered = true

    private lateinit var appObject: MainTTSApplication

    /**
     * Holds the correct answer text for the current question, and an option is judged by comparing
     * its tag to it.
     */
    private lateinit var quizStr: String
    private lateinit var sp: FeedbackSoundPlayer

    private lateinit var dlgClose: ExitDialog
    /**
     * Created only when ads are enabled, so every lifecycle call reaches it through a safe call.
     */
    private var adBanner: BannerAdHelper? = null
    /**
     * These hold the current question's time. newQuestion sets them, and showOptions and
     * fillOptions read them to build the answer and the same-hour wrong option.
     */
    private var hour = 0
    private var minute = 0
    private var second = 0

    private lateinit var utl: RandomUtil
    private lateinit var llAds: LinearLayout
    private lateinit var llMain: LinearLayout
    private lateinit var llClock: LinearLayout
    private lateinit var ivGoodBad: ImageView

    private lateinit var ivOption1: TextView
    private lateinit var ivOption2: TextView
    private lateinit var ivOption3: TextView
    private lateinit var ivOption4: TextView
    private lateinit var tvCorrect: TextView
    private lateinit var tvWrong: TextView
    private lateinit var tvResult: TextView
    private lateinit var ivCorrect: ImageView
    private lateinit var ivWrong: ImageView

    private lateinit var animBounce: Animation
    private lateinit var animZoomIn: Animation

    private lateinit var myCVHr: ClockHandView
    private lateinit var myCVMin: ClockHandView
    /**
     * Initialized only when the second-hand setting is on, so every use sits behind the same
     * isSecondHandShown() check.
     */
    private lateinit var myCVSec: ClockHandView
    /**
     * Maps an option number from 1 to 4 to its view and judges that view's tag against quizStr.
     */
    private fun checkAnswer(i: Int) {
        // answered is set only by a correct answer (and before the first question), so a wrong
        // option can be followed by more tries on the same clock. After a correct tap, further taps
        // are ignored until newQuestion clears the flag.
        if (answered) return
        when (i) {
            1 -> {
                if (ivOption1.tag.toString() == quizStr)
                    onCorrectAnswer()
                else
                    onWrongAnswer()
            }
            2 -> {
                if (ivOption2.tag.toString() == quizStr)
                    onCorrectAnswer()
                else
                    onWrongAnswer()
            }
            3 -> {
                if (ivOption3.tag.toString() == quizStr)
                    onCorrectAnswer()
                else
                    onWrongAnswer()
            }
            4 -> {
                if (ivOption4.tag.toString() == quizStr)
                    onCorrectAnswer()
                else
                    onWrongAnswer()
            }
        }

        // Runs after either branch has just raised one counter, so the divisor in updateScore is
        // at least one.
        updateScore()
    }

    private fun showExitDialog() {
        // Only the button labels and the "EXIT" argument are filled. Choosing exit reaches
        // onDialogExit, which finishes the activity.
        dlgClose.show("", "", "Yes", "No", "", "EXIT")
    }

    private fun onCorrectAnswer() {
        playConfettiBurst()
        appObject.getAdHelper()?.showAdEveryEightClicks(this)
        answered = true
        sp.playCorrectSound()       // correct sound

        correctCount++
        bounceCorrectIcon()

        // The one-second delay lets the sound, bounce and confetti play before clearOptions blanks
        // the options and a new time is drawn.
        Handler(Looper.getMainLooper()).postDelayed({
            newQuestion()
        }, 1000)
    }

    /**
     * animBounce is shared by both icons and is the only animation given this listener, so its end
     * detaches it from whichever icon ran it.
     */
    override fun onAnimationEnd(animation: Animation) {
        ivCorrect.animation = null
        ivWrong.animation = null
    }

    override fun onAnimationRepeat(animation: Animation) {
    }

    override fun onAnimationStart(animation: Animation) {
    }

    private fun bounceCorrectIcon() {
        ivCorrect.startAnimation(animBounce)
    }

    private fun buildClockFace() {
        val clockWidth  = llClock.width
        val clockHeight = llClock.height

        // Example: a clock area 1000 wide and 600 high gives a 510 square, placed at x = (1000 −
        // 510) / 2 = 245 to centre it horizontally, with y fixed at 10.
        val analogClockSize  = (minOf(clockWidth, clockHeight) * 0.85).toInt()

        val faceLayout = FrameLayout(baseContext).apply {
            layoutParams = LinearLayout.LayoutParams(analogClockSize, analogClockSize)
            x = (clockWidth  - analogClockSize) / 2f
            y = 10f
            setBackgroundResource(appObject.getClockFaceResource())
        }

        llClock.addView(faceLayout)
        // Each hand gets the same square size as the face and is added after it in the order hour,
        // minute, second, so later hands are drawn on top.
        myCVHr = ClockHandView(this, R.drawable.analogclock_hand_hour).apply {
            layoutParams = LinearLayout.LayoutParams(analogClockSize, analogClockSize)
            setInitDegree(0)
            isEnabled = false
        }

        faceLayout.addView(myCVHr)

        myCVMin = ClockHandView(this, R.drawable.analogclock_hand_minute).apply {
            layoutParams = LinearLayout.LayoutParams(analogClockSize, analogClockSize)
            setInitDegree(0)
            isEnabled = false
        }
        faceLayout.addView(myCVMin)

        if (appObject.isSecondHandShown()) {
            myCVSec = ClockHandView(this, R.drawable.analogclock_hand_second).apply {
                layoutParams = LinearLayout.LayoutParams(analogClockSize, analogClockSize)
                setInitDegree(0)
                isEnabled = false
            }
            faceLayout.addView(myCVSec)
        }

        // show the first question
        newQuestion()
    }

    /**
     * Only the four option views register this listener, and each id maps to its slot number.
     */
    @SuppressLint("NonConstantResourceId")
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_option1 -> checkAnswer(1)
            R.id.iv_option2 -> checkAnswer(2)
            R.id.iv_option3 -> checkAnswer(3)
            R.id.iv_option4 -> checkAnswer(4)
        }
    }

    /**
     * Settings from prefs are copied into the application object before any question is drawn,
     * because newQuestion and fillOptions read is24HourClock and isSecondHandShown from there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_guess)
        appObject = applicationContext as MainTTSApplication
        screenHeight = resources.displayMetrics.heightPixels
        screenWidth = resources.displayMetrics.widthPixels
        density = resources.displayMetrics.density

        llAds = findViewById(R.id.ll_ads)
        llMain = findViewById(R.id.ll_main)
        llClock = findViewById(R.id.ll_clock)

        utl = RandomUtil()

        // clock setting
        appObject.set24HourClock(appObject.prefs().getBoolean("CLOCK_24", false))
        appObject.setSecondHandShown(appObject.prefs().getBoolean("SECOND_HAND", false))

        // tts speed
        appObject.setTtsSpeed(appObject.prefs().getString("TTS_SPEED", "3")!!)
        // The default string "3" gives a rate of 1f. Values 1 to 5 map from 0.1f to 2f, and any
        // other value leaves the speech rate as it was.
        when (appObject.getTtsSpeed()) {
            1 -> appObject.setSpeechRate(0.1f)
            2 -> appObject.setSpeechRate(0.5f)
            3 -> appObject.setSpeechRate(1f)
            4 -> appObject.setSpeechRate(1.5f)
            5 -> appObject.setSpeechRate(2f)
        }

        animBounce = AnimationUtils.loadAnimation(applicationContext, R.anim.bounce)
        animBounce.setAnimationListener(this)
        animZoomIn = AnimationUtils.loadAnimation(applicationContext, R.anim.zoomin)

        ivOption1 = findViewById(R.id.iv_option1)
        ivOption2 = findViewById(R.id.iv_option2)
        ivOption3 = findViewById(R.id.iv_option3)
        ivOption4 = findViewById(R.id.iv_option4)
        tvCorrect = findViewById(R.id.tv_correct)
        tvWrong = findViewById(R.id.tv_wrong)
        ivCorrect = findViewById(R.id.iv_correct)
        ivWrong = findViewById(R.id.iv_wrong)
        tvResult = findViewById(R.id.tv_result)
        ivGoodBad = findViewById(R.id.iv_goodbad)
        ivOption1.setOnClickListener(this)
        ivOption2.setOnClickListener(this)
        ivOption3.setOnClickListener(this)
        ivOption4.setOnClickListener(this)

        // setting the fullscreen ads
        appObject.getAdHelper()?.showAdEveryTwoClicks(this)

        // show dialog exit close
        dlgClose = ExitDialog(this, this, false, appObject.isAdsEnabled())
        if (appObject.isAdsEnabled()) {
            adBanner = BannerAdHelper(this, false)
            llAds.addView(adBanner!!.adView)
        }

        sp = FeedbackSoundPlayer(this)

        // buildClockFace sizes the face from llClock's width and height, which stay zero until the
        // view has been laid out, so it is posted 200 ms later instead of running here.
        Handler(Looper.getMainLooper()).postDelayed({
            buildClockFace()
        }, 200)
    }

    /**
     * Releases the banner only if it was created, along with the dialog and the sound player.
     */
    override fun onDestroy() {
        super.onDestroy()
        adBanner?.destroy()
        dlgClose.destroy()
        sp.release()
    }

    override fun onDialogCancel() {
    }

    override fun onDialogExit() {
        finish()
    }

    override fun onDialogNo() {
    }

    override fun onDialogDismiss() {
    }

    /**
     * super is not called, so the back key only opens the dialog, and the activity closes through
     * onDialogExit.
     */
    override fun onBackPressed() {
        showExitDialog()

    }

    override fun onPause() {
        super.onPause()
        adBanner?.pause()
        // Pause and resume are forwarded to the banner and the dialog in matching pairs.
        dlgClose.pause()
    }

    override fun onPointerCaptureChanged(hasCapture: Boolean) {
    }

    override fun onResume() {
        super.onResume()
        adBanner?.resume()
        dlgClose.resume()
    }

    /**
     * Resets the time, the answer and all four options before each question. Clearing answered
     * here is what makes taps count again.
     */
    private fun clearOptions() {
        hour = 0
        minute = 0
        second = 0
        quizStr = ""
        answered = false
        ivOption1.text = ""
        ivOption1.tag = ""
        ivOption2.text = ""
        ivOption2.tag = ""
        ivOption3.text = ""
        ivOption3.tag = ""
        ivOption4.text = ""
        ivOption4.tag = ""
    }

    private fun newQuestion(){
        clearOptions()
        // In 24-hour mode 12 is added, so a drawn 12 becomes 24 and wraps to hour 0.
        hour = utl.randomBetween(1, 13)
        if (appObject.is24HourClock())
            hour += 12
        if (hour == 24)
            hour = 0
        minute = utl.randomBetween(1, 59)
        second = utl.randomBetween(1, 59)

        // The hour hand moves 30 degrees per hour plus half a degree per minute. At 3:40 it sits
        // at 90 + 20 = 110 degrees and the minute hand at 40 × 6 = 240. In 24-hour mode, 15:40
        // gives 470, which is 110 past a full turn.
        val baseDegree = minute * 30 / 60f
        myCVHr.setDegree(baseDegree + hour * 30)

        myCVMin.setDegree(minute * 6f)

        if (appObject.isSecondHandShown()) {
            myCVSec.setDegree(second * 6f)
        }
        showOptions()
    }

    private fun showOptions(){
        val cHour = hour.toString()
        val cMinute = minute.toString()
        val cSecond = second.toString()
        // Example: hour 3, minute 40, second 25 gives " 3 Hour 40 Minute 25 Second " when the
        // second hand is shown, otherwise " 3 Hour 40 Minute ". The spacing matters because
        // fillOptions builds wrong options in the same format and finds duplicates by string
        // equality.
        quizStr = " $cHour Hour $cMinute Minute "
        if (appObject.isSecondHandShown()){
            quizStr += "$cSecond Second "
        }

        // The answer goes into the slot picked here, and fillOptions is told that slot so it fills
        // only the others.
        val index: Int = utl.randomBetween(1, 5)
        when (index) {
            1 -> {
                ivOption1.text = quizStr
                ivOption1.tag = quizStr
            }
            2 -> {
                ivOption2.text = quizStr
                ivOption2.tag = quizStr
            }
            3 -> {
                ivOption3.text = quizStr
                ivOption3.tag = quizStr
            }
            4 -> {
                ivOption4.text = quizStr
                ivOption4.tag = quizStr
            }
        }
        fillOptions(index, quizStr)
    }

    /**
     * Fires three one-shot bursts of 100 particles from llMain, one each in yellow, red and green,
     * and each particle lives 1000 ms.
     */
    private fun playConfettiBurst() {
        ParticleSystem(
            this@MainActivityQuizGuess, 100,
            R.drawable.ic_partical_yellow,1000
        )
            .setSpeedRange(0.2f, 0.1f)
            .oneShot(llMain, 100)
        ParticleSystem(
            this@MainActivityQuizGuess, 100,
            R.drawable.ic_partical_red,1000
        )
            .setSpeedRange(0.2f, 0.1f)
            .oneShot(llMain, 100)
        ParticleSystem(
            this@MainActivityQuizGuess, 100,
            R.drawable.ic_partical_green,1000
        )
            .setSpeedRange(0.2f, 0.1f)
            .oneShot(llMain, 100)
    }

    /**
     * Fills the three slots other than option in order from 1 to 4, at most one per pass, and
     * keeps drawing random times until all four flags are true. Example: with the answer in slot
     * 2, the candidates go to slots 1, 3 and then 4.
     */
    private fun fillOptions(option: Int, answerText: String){
        val al = ArrayList<String>()
        al.add(answerText)
        var fillAll = false
        var hourKept = false
        var option1Filled = false
        var option2Filled = false
        var option3Filled = false
        var option4Filled = false
        when (option) {
            1 -> option1Filled = true
            2 -> option2Filled = true
            3 -> option3Filled = true
            4 -> option4Filled = true
        }
        while (!fillAll) {
            var h = utl.randomBetween(1, 13)
            if (appObject.is24HourClock())
                h += 12
            if (h == 24)
                h = 0
            val m = utl.randomBetween(1, 59)
            val s = utl.randomBetween(1, 59)
            // one wrong option keeps the right hour with another minute
            if (!hourKept) {
                // Requiring a different minute keeps this same-hour candidate from matching the
                // answer text.
                if (m != minute) {
                    h = hour
                    hourKept = true
                }
            }
            val cHour = h.toString()
            val cMinute = m.toString()
            val cSecond = s.toString()
            var option = " $cHour Hour $cMinute Minute "
            if (appObject.isSecondHandShown()){
                option += "$cSecond Second "
            }

            // al holds the answer text and each option drawn so far, so a random candidate equal to
            // one of them is dropped and the loop draws again.
            if (!option1Filled && !al.contains(option)) {
                ivOption1.text = option
                ivOption1.tag = option
                option1Filled = true
            } else if (!option2Filled && !al.contains(option)) {
                ivOption2.text = option
                ivOption2.tag = option
                option2Filled = true
            } else if (!option3Filled && !al.contains(option)) {
                ivOption3.text = option
                ivOption3.tag = option
                option3Filled = true
            } else if (!option4Filled && !al.contains(option)) {
                ivOption4.text = option
                ivOption4.tag = option
                option4Filled = true
            }
            // Every candidate is recorded, including one just placed, so later draws cannot repeat
            // an option already shown.
            al.add(option)

            if (option1Filled && option2Filled && option3Filled && option4Filled) {
                fillAll = true
            }
        }
    }


    private fun updateScore() {
        tvCorrect.text = correctCount.toString()
        tvWrong.text = wrongCount.toString()
        // Integer division truncates the result. For example, 2 right and 1 wrong gives 200 / 3 =
        // 66, rated good; 1 and 1 gives exactly 50; and 7 right out of 10 gives 70, superb.
        val accuracy = correctCount * 100 / (correctCount + wrongCount)
        when {
            accuracy < 50 -> {
                tvResult.text = resources.getString(R.string.very_bad)
                ivGoodBad.setImageResource(R.drawable.ic_sad)
            }
            accuracy == 50 -> {
                tvResult.text = resources.getString(R.string.good_bad)
                ivGoodBad.setImageResource(R.drawable.ic_good_bad)
            }
            accuracy < 70 -> {
                tvResult.text = resources.getString(R.string.good)
                ivGoodBad.setImageResource(R.drawable.ic_good)
            }
            accuracy >= 70 -> {
                tvResult.text = resources.getString(R.string.superb)
                ivGoodBad.setImageResource(R.drawable.ic_superb)
            }
        }
    }

    /**
     * A wrong tap leaves answered false, so the child can keep choosing on the same clock, and
     * each miss adds one to wrongCount.
     */
    private fun onWrongAnswer() {
        sp.playWrongSound()      // wrong sound
        wrongCount++
        shakeWrongIcon()
    }

    private fun shakeWrongIcon() {
        // Uses the same bounce animation as the correct icon, so onAnimationEnd clears it from
        // this icon too.
        ivWrong.startAnimation(animBounce)
    }

}
