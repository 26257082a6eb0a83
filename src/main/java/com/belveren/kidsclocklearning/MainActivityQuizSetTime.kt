/*
 * Runs a clock-setting quiz: it picks a random target time, shows and speaks it, and lets the user
 * set the hour, minute and optional second hands before comparing their angles with the target.
 * onCreate reads the screen size and preferences into the shared application object, then posts
 * buildLayout 100 ms later. buildLayout creates every view in code and ends with setRandomTime, so
 * the views, hands and answer fields are ready only after that delayed call. checkAnswer turns
 * hand degrees back into clock values, plays a sound, speaks the result and, on success, opens the
 * dialog whose callbacks start a new round or close the activity.
 */
package com.belveren.kidsclocklearning

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.View.OnClickListener
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat
import com.plattysoft.leonids.ParticleSystem
import kotlin.math.roundToInt

/**
 * Listens to its own buttons and to the callbacks of the shared dialog.
 */
class MainActivityQuizSetTime : AppCompatActivity(), OnClickListener, DialogActionListener {

    private lateinit var appObject: MainTTSApplication
    private lateinit var ivSetHour: ImageView
    private lateinit var ivSetMinute: ImageView
    private lateinit var ivSetSecond: ImageView
    private lateinit var ivVerify: ImageView
    private lateinit var ivMenu: ImageView
    private lateinit var ivReset: ImageView
    private lateinit var ivTitle: ImageView
    private lateinit var tvQuestion: TextView
    private lateinit var tvAnswer: TextView

    private var density = 0f
    private var screenWidth = 0
    private var screenHeight = 0
    /**
     * Height of each toolbar or control row, set in onCreate. For a 1080x1920 screen it is
     * (1920-1080)/5 = 168, and the rows in buildLayout (1 + 1.5 + 1.5 + 1 button heights plus a
     * square of screen width) fill the screen height.
     */
    private var buttonSize = 0

    private lateinit var llMain: LinearLayout
    private lateinit var llSquare: FrameLayout
    private lateinit var myCVMin: ClockHandView
    private lateinit var myCVHr: ClockHandView
    private lateinit var myCVSec: ClockHandView

    /**
     * Target time set by setRandomTime and compared in checkAnswer. In 24-hour mode the hour has
     * 12 added, and 24 becomes 0.
     */
    private var answerHour = 0
    private var answerMinute = 0
    private var answerSecond = 0
    private lateinit var utl: RandomUtil
    private lateinit var animBounce: Animation
    private lateinit var animBlink: Animation

    /**
     * Counts wrong answers in the current round and is cleared by resetAnswerState.
     */
    private var wrongCount = 0
    /**
     * One dialog instance serves both the exit prompt and the success prompt, and its buttons
     * report back through the DialogActionListener overrides below.
     */
    private lateinit var dlgClose: ExitDialog

    private lateinit var sp: FeedbackSoundPlayer

    private fun checkAnswer() {
        val result = StringBuilder()
        // The hour is truncated rather than rounded, so any angle within a 30° sector counts. For
        // example, 95° gives 3, and 0 to 29° gives 12. In 24-hour mode 12 is added, so 95° gives
        // 15 and 0° gives 24, which becomes 0, matching how answerHour is built.
        val userHour = if (appObject.is24HourClock()) {
            val hH = (myCVHr.degree / 30).toInt().let { if (it == 0) 12 else it }
            (hH + 12).let { if (it == 24) 0 else it }
        } else {
            (myCVHr.degree / 30).toInt().let { if (it == 0) 12 else it }
        }
        // The minute is rounded to the nearest 6° step, and 0 is read as 60. For example, 93°
        // gives 15.5, which rounds to 16, and 358° rounds to 60.
        val userMinute = (myCVMin.degree.toDouble() / 6).roundToInt().let { if (it == 0) 60 else it }
        // myCVSec exists only when the second hand is shown. Otherwise the target second is
        // copied, so the seconds comparison always passes.
        val userSecond = if (appObject.isSecondHandShown()) {
            (myCVSec.degree.toDouble() / 6).roundToInt().let { if (it == 0) 60 else it }
        } else {
            answerSecond
        }
        // All three values must match. A match turns the text green and opens the result dialog,
        // while a mismatch turns it yellow and counts a wrong answer without changing the hands.
        if (answerHour == userHour && answerMinute == userMinute && answerSecond == userSecond) {
            val showSeconds = appObject.isSecondHandShown()
            result.append(userHour)
                .append(" hour ")
                .append(userMinute)
            if (showSeconds) {
                result.append(" Minute ")
                    .append(userSecond)
                    .append(" Second\nCORRECT Answer!!!")
            } else {
                result.append(" Minute ")
                    .append("\nCORRECT Answer!!!")
            }
            tvAnswer.text = result.toString()
            tvAnswer.setTextColor(Color.GREEN)
            sp.playCorrectSound()
            showResultDialog()
        } else {
            val showSeconds = appObject.isSecondHandShown()
            result.append(userHour)
                .append(" hour ")
                .append(userMinute)
            if (showSeconds) {
                result.append(" Minute ")
                    .append(userSecond)
                    .append(" Second\nWRONG Answer!!!")
            } else {
                result.append(" Minute ")
                    .append("\nWRONG Answer!!!")
            }
            tvAnswer.text = result.toString()
            tvAnswer.setTextColor(Color.parseColor("#FFE940"))
            wrongCount++
            sp.playWrongSound()
        }
        // Speaks whichever result text was just set.
        appObject.speak(tvAnswer.text.toString())
    }

    // Exit dialog
    private fun showExitDialog() {
        // Choosing the exit option comes back as onDialogExit, which finishes the activity.
        dlgClose.show("", "", "Yes", "No", "", "EXIT")
    }

    private fun buildLayout() {
        // Allows four equal buttons (hour, minute, second, verify) when the second hand is shown,
        // otherwise three. On a 1080-pixel-wide screen that is 270 or 360 pixels.
        val buttonWidth = if (appObject.isSecondHandShown()) screenWidth / 4 else screenWidth / 3

        // llMain
        llMain = LinearLayout(baseContext)
        llMain.setBackgroundResource(R.drawable.linear_gradient)
        llMain.orientation = LinearLayout.VERTICAL
        llMain.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        val layoutParamsLinerLayout = LinearLayout.LayoutParams(screenWidth, screenHeight)
        llMain.layoutParams = layoutParamsLinerLayout
        setContentView(llMain)

        // menubar
        val layoutMenubar = LinearLayout(this)
        layoutMenubar.layoutParams = LinearLayout.LayoutParams(screenWidth, buttonSize)
        layoutMenubar.setBackgroundResource(R.drawable.linear_gradient_toolbar)
        llMain.addView(layoutMenubar)

        // ivMenu
        ivMenu = ImageView(this)
        ivMenu.id = R.id.iv_menu
        ivMenu.setImageResource(R.drawable.ic_menu)
        ivMenu.scaleType = ImageView.ScaleType.FIT_CENTER
        val layoutParams = LinearLayout.LayoutParams(buttonSize, buttonSize)
        ivMenu.layoutParams = layoutParams
        ivMenu.setOnClickListener(this)
        layoutMenubar.addView(ivMenu)

        // ivTitle
        ivTitle = ImageView(this)
        ivTitle.setImageResource(R.drawable.ic_title_timesetting)
        ivTitle.scaleType = ImageView.ScaleType.FIT_CENTER
        // The title takes the width left over by the square menu and reset buttons.
        val layoutParamsTitle = LinearLayout.LayoutParams(screenWidth - buttonSize * 2, buttonSize)
        ivTitle.layoutParams = layoutParamsTitle
        layoutMenubar.addView(ivTitle)

        // ivReset
        ivReset = ImageView(this)
        ivReset.id = R.id.iv_reset
        ivReset.setImageResource(R.drawable.ic_refresh)
        ivReset.scaleType = ImageView.ScaleType.FIT_CENTER
        val layoutParamsReSet = LinearLayout.LayoutParams(buttonSize, buttonSize)
        ivReset.layoutParams = layoutParamsReSet
        ivReset.setOnClickListener(this)
        layoutMenubar.addView(ivReset)

        // layoutQuestion
        val layoutQuestion = LinearLayout(this)
        layoutQuestion.layoutParams = LinearLayout.LayoutParams(screenWidth, buttonSize + buttonSize / 2)
        llMain.addView(layoutQuestion)

        // textviewQuestion
        tvQuestion = TextView(this)
        tvQuestion.gravity = Gravity.CENTER
        tvQuestion.maxLines = 2
        tvQuestion.layoutParams = LinearLayout.LayoutParams(screenWidth, buttonSize)
        TextViewCompat.setTextAppearance(tvQuestion, android.R.style.TextAppearance_Medium)
        tvQuestion.setTextColor(Color.WHITE)
        layoutQuestion.addView(tvQuestion)

        // llSquare
        llSquare = FrameLayout(baseContext)
        // A square frame of screen width holds the clock face. Each hand view is the same full
        // size and stacked on top, so the order they are added sets which hand draws on top until
        // onClick calls bringToFront.
        val layoutParamsSquare = LinearLayout.LayoutParams(screenWidth, screenWidth)
        llSquare.layoutParams = layoutParamsSquare
        llSquare.setBackgroundResource(appObject.getClockFaceResource())
        llMain.addView(llSquare)

        // myCVHr
        myCVHr = ClockHandView(this, R.drawable.analogclock_hand_hour)
        myCVHr.layoutParams = LinearLayout.LayoutParams(screenWidth, screenWidth)
        myCVHr.initDegree = 0
        llSquare.addView(myCVHr)

        // myCVMin
        myCVMin = ClockHandView(this, R.drawable.analogclock_hand_minute)
        myCVMin.layoutParams = LinearLayout.LayoutParams(screenWidth, screenWidth)
        myCVMin.initDegree = 0
        llSquare.addView(myCVMin)

        // myCVSec
        if (appObject.isSecondHandShown()) {
            myCVSec = ClockHandView(this, R.drawable.analogclock_hand_second)
            myCVSec.layoutParams = LinearLayout.LayoutParams(screenWidth, screenWidth)
            myCVSec.initDegree = 0
            llSquare.addView(myCVSec)
            // The blink hints at which hand is active at the start: the second hand if it is
            // shown, otherwise the minute hand.
            myCVSec.setAnimation(animBlink)
        } else {
            myCVMin.setAnimation(animBlink)
        }

        // layoutAnswer
        val layoutAnswer = LinearLayout(this)
        layoutAnswer.layoutParams = LinearLayout.LayoutParams(screenWidth, buttonSize + buttonSize / 2)
        llMain.addView(layoutAnswer)

        // textviewAnswer
        tvAnswer = TextView(this)
        tvAnswer.gravity = Gravity.CENTER
        tvAnswer.maxLines = 2
        tvAnswer.layoutParams = LinearLayout.LayoutParams(screenWidth, buttonSize + buttonSize / 2)
        TextViewCompat.setTextAppearance(tvAnswer, android.R.style.TextAppearance_Medium)
        layoutAnswer.addView(tvAnswer)

        // layoutControl
        val layoutControl = LinearLayout(this)
        layoutControl.layoutParams = LinearLayout.LayoutParams(screenWidth, buttonSize)
        llMain.addView(layoutControl)

        // ivSetHour
        ivSetHour = ImageView(this)
        ivSetHour.id = R.id.iv_setHour
        val layoutParamsSetHour = LinearLayout.LayoutParams(buttonWidth, buttonSize)
        ivSetHour.layoutParams = layoutParamsSetHour
        ivSetHour.setImageResource(R.drawable.btn_sethour_selector)
        ivSetHour.scaleType = ImageView.ScaleType.FIT_CENTER
        ivSetHour.setOnClickListener(this)
        layoutControl.addView(ivSetHour)

        // ivSetMinute
        ivSetMinute = ImageView(this)
        ivSetMinute.id = R.id.iv_setMinute
        val layoutParamsSetMinute = LinearLayout.LayoutParams(buttonWidth, buttonSize)
        ivSetMinute.layoutParams = layoutParamsSetMinute
        ivSetMinute.setImageResource(R.drawable.btn_setminute_selector)
        ivSetMinute.scaleType = ImageView.ScaleType.FIT_CENTER
        ivSetMinute.setOnClickListener(this)
        layoutControl.addView(ivSetMinute)

        // ivSetSecond
        if (appObject.isSecondHandShown()) {
            ivSetSecond = ImageView(this)
            ivSetSecond.id = R.id.iv_setSecond
            val layoutParamsSetSecond = LinearLayout.LayoutParams(buttonWidth, buttonSize)
            ivSetSecond.layoutParams = layoutParamsSetSecond
            ivSetSecond.setImageResource(R.drawable.btn_setsecond_selector)
            ivSetSecond.scaleType = ImageView.ScaleType.FIT_CENTER
            ivSetSecond.setOnClickListener(this)
            layoutControl.addView(ivSetSecond)
        }

        // ivVerify
        ivVerify = ImageView(this)
        ivVerify.id = R.id.iv_verify
        val layoutParamsVerify = LinearLayout.LayoutParams(buttonWidth, buttonSize)
        ivVerify.layoutParams = layoutParamsVerify
        ivVerify.setImageResource(R.drawable.btn_verify_selector)
        ivVerify.scaleType = ImageView.ScaleType.FIT_CENTER
        ivVerify.setOnClickListener(this)
        layoutControl.addView(ivVerify)

        // The first round must start here, after tvQuestion, tvAnswer and the hands exist, because
        // setRandomTime writes to all of them.
        setRandomTime()
    }

    private fun setRandomTime() {
        val result = StringBuilder()
        result.append("Set time to:\n")
        // Also clears the previous answer text and the wrong counter, so each round starts blank.
        resetAnswerState()
        // Random Time
        answerHour = utl.randomBetween(1, 13).let { if (appObject.is24HourClock()) it + 12 else it }.let { if (it == 24) 0 else it }
        answerMinute = utl.randomBetween(1, 59)
        answerSecond = utl.randomBetween(1, 59)
        // The hands start at fixed angles, not at zero. With these values checkAnswer would read 2
        // o'clock (14 in 24-hour mode), 60 minutes and 6 seconds if nothing is moved.
        myCVHr.degree = 60f
        myCVMin.degree = 0f
        if (appObject.isSecondHandShown()) {
            myCVSec.degree = 36f
            result.append(answerHour)
                .append(" hour ")
                .append(answerMinute)
                .append(" Minute ")
                .append(answerSecond)
                .append(" Second")
        } else {
            result.append(answerHour)
                .append(" hour and ")
                .append(answerMinute)
                .append(" Minute")
        }
        // The question is shown, spoken and animated each round, including after reset and Play
        // Again.
        tvQuestion.text = result.toString()
        appObject.speak(tvQuestion.text.toString())
        tvQuestion.startAnimation(animBounce)
    }

    // Result dialog
    private fun showResultDialog() {
        // The confetti starts before the dialog opens, so the particles play over the screen
        // behind it.
        playConfetti()
        dlgClose.show("", "", "Play Again", "", resources.getString(R.string.exitCongrats), "RATING")
    }

    // Confetti particles
    private fun playConfetti() {
        // yellow
        ParticleSystem(this, 100, R.drawable.ic_partical_yellow, 2000L).setSpeedRange(0.2f, 0.1f).oneShot(llMain, 100)
        // red
        ParticleSystem(this, 100, R.drawable.ic_partical_red, 2000L).setSpeedRange(0.2f, 0.1f).oneShot(llMain, 100)
        // green
        ParticleSystem(this, 100, R.drawable.ic_partical_green, 2000L).setSpeedRange(0.2f, 0.1f).oneShot(llMain, 100)
    }

    /**
     * Removes the blink from every hand so that only the hand chosen next blinks. The second hand
     * is skipped when it was never created.
     */
    private fun clearHandAnimations() {
        myCVHr.setAnimation(null)
        myCVMin.setAnimation(null)
        if (appObject.isSecondHandShown()) {
            myCVSec.setAnimation(null)
        }
    }

    /**
     * Zeroes the target time so a stale answer cannot match before new values are drawn.
     */
    private fun resetAnswerState() {
        this.answerHour = 0
        answerMinute = 0
        answerSecond = 0
        wrongCount = 0
        this.tvQuestion.text = ""
        tvAnswer.text = ""
    }

    /**
     * No action is needed when the dialog is simply dismissed.
     */
    override fun onDialogDismiss() {}

    /**
     * Back opens the exit prompt instead of closing the activity at once.
     */
    override fun onBackPressed() = showExitDialog()

    /**
     * Dispatches on the ids given to the buttons in buildLayout. iv_setSecond can only arrive when
     * the second hand, and therefore myCVSec, exists.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_menu -> showExitDialog()
            R.id.iv_verify -> checkAnswer()
            R.id.iv_reset -> setRandomTime()
            R.id.iv_setHour -> {
                myCVHr.bringToFront() // bring this child to the front means above all its sibling.
                clearHandAnimations()
                myCVHr.setAnimation(animBlink)
            }
            R.id.iv_setMinute -> {
                myCVMin.bringToFront()
                clearHandAnimations()
                myCVMin.setAnimation(animBlink)
            }
            R.id.iv_setSecond -> {
                myCVSec.bringToFront()
                clearHandAnimations()
                myCVSec.setAnimation(animBlink)
            }
        }
    }

    /**
     * Metrics and preferences are read before the layout is posted, because buildLayout uses
     * screenWidth, buttonSize and the second-hand setting.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appObject = applicationContext as MainTTSApplication
        screenHeight = resources.displayMetrics.heightPixels
        screenWidth = resources.displayMetrics.widthPixels
        density = resources.displayMetrics.density
        // The space left after the square clock is split into five button heights.
        buttonSize = (screenHeight - screenWidth) / 5
        utl = RandomUtil()
        animBounce = AnimationUtils.loadAnimation(applicationContext, R.anim.bounce)
        animBlink = AnimationUtils.loadAnimation(applicationContext, R.anim.blink)
        // Copies the stored settings into the application object, which the rest of this class
        // queries.
        appObject.set24HourClock(appObject.prefs().getBoolean("CLOCK_24", false))
        appObject.setSecondHandShown(appObject.prefs().getBoolean("SECOND_HAND", false))
        appObject.setTtsSpeed(appObject.prefs().getString("TTS_SPEED", "3")!!)
        // Speed levels 1 to 5 map to speech rates from 0.1 to 2.0. Any other value leaves the
        // current rate unchanged.
        when (appObject.getTtsSpeed()) {
            1 -> appObject.setSpeechRate(0.1f)
            2 -> appObject.setSpeechRate(0.5f)
            3 -> appObject.setSpeechRate(1.0f)
            4 -> appObject.setSpeechRate(1.5f)
            5 -> appObject.setSpeechRate(2.0f)
        }
        appObject.getAdHelper()?.showAdEveryTwoClicks(this)
        dlgClose = ExitDialog(this, this, false, appObject.isAdsEnabled())
        sp = FeedbackSoundPlayer(this)
        // Building the layout waits 100 ms on the main thread. Until then no view fields are set,
        // so code added to onCreate or onResume must not touch them. dlgClose is ready earlier, so
        // back presses still work.
        Handler(Looper.getMainLooper()).postDelayed({
            buildLayout()
        }, 100)
    }

    /**
     * Frees the dialog and the sound player that were created in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        dlgClose.destroy()
        sp.release()
    }

    /**
     * The dialog is paused and resumed along with the activity.
     */
    override fun onPause() {
        super.onPause()
        dlgClose.pause()
    }

    override fun onPointerCaptureChanged(hasCapture: Boolean) {}

    public override fun onResume() {
        super.onResume()
        dlgClose.resume()
    }

    override fun onDialogExit() {
        this.finish()
    }

    /**
     * The result dialog's Play Again option starts a fresh round with a new target time.
     */
    override fun onDialogPlayAgain() {
        appObject.getAdHelper()?.showAdEveryThreeClicks(this)
        setRandomTime()
    }

    override fun onDialogCancel() {}
}
