/*
 * Main menu screen that loads saved settings into the shared application object, starts or stops
 * speech, sets up purchase handling and sends taps on its image buttons to other screens or
 * actions. onCreate must run first: it binds the views, applies clock and speech settings,
 * connects billing only when the premium flag is true, counts launches for a rating prompt and
 * registers the result launcher that openMoreApps needs. The premium flag lives in appObject and
 * is saved under premiumKey by the PremiumListener callbacks, which also show or hide the
 * remove-ads button. onClick either builds an Intent to start, or handles sound, sharing and
 * purchase on the spot and returns.
 */
package com.belveren.kidsclocklearning

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

class ActivityMenu : AppCompatActivity(), View.OnClickListener, PremiumListener {

    private lateinit var ivRate: ImageView
    private lateinit var ivSound: ImageView
    private lateinit var ivShareMe: ImageView
    private lateinit var ivRemoveAds: ImageView
    private lateinit var ivSettings: ImageView
    private lateinit var ivMoreApps: ImageView
    private lateinit var ivLearn: ImageView
    private lateinit var ivQuiz1: ImageView
    private lateinit var ivQuiz2: ImageView
    private lateinit var ivQuiz3: ImageView

    /**
     * Application-wide object holding preferences, speech and premium state; this screen both
     * reads and writes it.
     */
    private lateinit var appObject: MainTTSApplication
    private lateinit var randomUtil: RandomUtil
    /**
     * Stays null when the premium flag is false at creation or the constructor throws; every use
     * goes through ?. so those cases do nothing.
     */
    private var billingHelper: BillingHelper? = null
    /**
     * Must be registered during onCreate, before the activity starts, because openMoreApps
     * launches through it.
     */
    private lateinit var activityResultLaunch: ActivityResultLauncher<Intent>

    /**
     * Preference key for the premium flag, read in onCreate with a default of true and written by
     * savePremiumState.
     */
    private var premiumKey = "PremiumKey"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu)

        appObject = application as MainTTSApplication

        randomUtil = RandomUtil()

        ivRate = findViewById(R.id.brate)
        ivSound = findViewById(R.id.iv_sound)
        ivShareMe = findViewById(R.id.iv_shareme)
        ivRemoveAds = findViewById(R.id.iv_removeads)
        ivSettings = findViewById(R.id.iv_settings)
        ivLearn = findViewById(R.id.iv_learn)
        ivQuiz1 = findViewById(R.id.iv_quiz1)
        ivQuiz2 = findViewById(R.id.iv_quiz2)
        ivQuiz3 = findViewById(R.id.iv_quiz3)
        ivMoreApps = findViewById(R.id.bmoreapps)

        ivRate.setOnClickListener(this)
        ivSound.setOnClickListener(this)
        ivShareMe.setOnClickListener(this)
        ivRemoveAds.setOnClickListener(this)
        ivSettings.setOnClickListener(this)
        ivMoreApps.setOnClickListener(this)
        ivLearn.setOnClickListener(this)
        ivQuiz1.setOnClickListener(this)
        ivQuiz2.setOnClickListener(this)
        ivQuiz3.setOnClickListener(this)

        // Saved sound choice, on by default.
        val sound = appObject.prefs().getBoolean("TTSSound", true)

        appObject.set24HourClock(appObject.prefs().getBoolean("CLOCK_24", false))
        appObject.setSecondHandShown(appObject.prefs().getBoolean("SECOND_HAND", false))
        // Because a default is given, getString returns "3" when the key has never been saved.
        appObject.setTtsSpeed(appObject.prefs().getString("TTS_SPEED", "3")!!)

        // Maps speed level 1 to 5 to a speech rate; for example level 4 gives 1.5 and the default
        // level 3 gives 1.0, while any other level leaves the rate as it was.
        when (appObject.getTtsSpeed()) {
            1 -> appObject.setSpeechRate(0.1f)
            2 -> appObject.setSpeechRate(0.5f)
            3 -> appObject.setSpeechRate(1f)
            4 -> appObject.setSpeechRate(1.5f)
            5 -> appObject.setSpeechRate(2f)
        }

        if (sound) appObject.startTts() else appObject.stopTts()

        // The icon follows appObject's sound state after the start or stop call above.
        if (appObject.isSoundOn())
            ivSound.setImageResource(R.drawable.sound_on_selector)
        else
            ivSound.setImageResource(R.drawable.sound_off_selector)

        appObject.setPremium(appObject.prefs().getBoolean(premiumKey, true))

        // Billing is prepared and connected only while the flag is true; otherwise the remove-ads
        // button is hidden and billingHelper stays null.
        if (appObject.isPremium) {
            appObject.prepareBilling()
            try {
                // This activity is passed as both the context and the PremiumListener, so purchase
                // results come back to onPremiumGranted and onPremiumLost.
                billingHelper = BillingHelper(this, this, "com.belveren.kidsclocklearning.removeads")
                billingHelper!!.connect()
            } catch (e: Exception) {
                println("Billing Library Init:" + e.message)
            }
        } else {
            ivRemoveAds.visibility = View.GONE
        }

        // Any failure in the rating prompt is logged and does not stop the rest of onCreate.
        try {
            checkRatePrompt()
        } catch (e: Exception) {
            println("Rate Library:" + e.message)
        }

        // A result code of 555 from the more-apps dialog closes this menu; any other result keeps
        // it open.
        activityResultLaunch = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == 555) {
                finish()
            }
        }
    }

    /**
     * Counts launches in OPENCOUNT: on first launch 0 is read, no dialog is shown and 1 is stored;
     * on the fourth launch 3 is read, the dialog shows if the device is online, and 4 is stored.
     */
    private fun checkRatePrompt() {
        var openCount = appObject.prefs().getInt("OPENCOUNT", 0)
        if (this.appObject.isOnline() && openCount != 99999 && openCount > 2) {
            RateDialog().show(this)
        }
        // A stored count of 99999 is never incremented and never prompts.
        if (openCount != 99999) {
            openCount++
        }
        appObject.editor().putInt("OPENCOUNT", openCount).apply()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // The ?. skips this when billing was never set up.
            billingHelper?.endConnection()
        } catch (e: Exception) {
            println("Billing Library Destroy:" + e.message)
        }
    }

    private fun openMoreApps() {
        val dialog = Intent(this, MoreApplicationsDialogue::class.java)
        // Tells the dialog whether the device is offline.
        dialog.putExtra("OFFLINE", !appObject.isOnline())
        activityResultLaunch.launch(dialog)
    }

    private fun shareApp() {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        val shareBody = "${resources.getString(R.string.app_name)} -> https://play.google.com/store/apps/details?id=com.belveren.kidsclocklearning"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name))
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        startActivity(Intent.createChooser(shareIntent, ""))
    }

    private fun savePremiumState() {
        val e = appObject.editor()
        e.putBoolean(premiumKey, appObject.isPremium)
        appObject.editor().commit()
    }

    /**
     * Both callbacks save the new flag so that the next onCreate reads it back.
     */
    override fun onPremiumGranted() {
        appObject.setPremium(true)
        savePremiumState()
        ivRemoveAds.visibility = View.VISIBLE
    }

    override fun onPremiumLost() {
        appObject.setPremium(false)
        savePremiumState()
        ivRemoveAds.visibility = View.GONE
    }

    /**
     * Back does not finish directly; it opens the more-apps dialog, and only that dialog's 555
     * result finishes the menu.
     */
    override fun onBackPressed() {
        openMoreApps()
    }

    override fun onClick(view: View) {

        // Branches that return finish their work here; the others set intent for the single
        // startActivity at the end.
        var intent: Intent? = null

        when {
            view.id == R.id.iv_learn -> intent = Intent(this, ActivityUse::class.java)
            view.id == R.id.iv_quiz1 -> intent = Intent(this, MainActivityQuizGuess::class.java)
            view.id == R.id.iv_quiz2 -> intent = Intent(this, MainActivityQuizSetTime::class.java)
            view.id == R.id.iv_quiz3 -> intent = Intent(this, MainActivityQuizMatching::class.java)
            view.id == R.id.brate -> {
                intent = Intent(Intent.ACTION_VIEW)
                val marketUrl = "https://play.google.com/store/apps/details?id=com.belveren.kidsclocklearning"
                intent.data = Uri.parse(marketUrl)
            }
            view.id == R.id.iv_sound -> {
                // Flips sound and saves it under the same key onCreate reads, then swaps the icon
                // to match.
                appObject.setSoundOn(!appObject.isSoundOn)
                appObject.editor().putBoolean("TTSSound", appObject.isSoundOn)
                appObject.editor().commit()
                if (appObject.isSoundOn)
                    ivSound.setImageResource(R.drawable.sound_on_selector)
                else
                    ivSound.setImageResource(R.drawable.sound_off_selector)
                return
            }
            view.id == R.id.iv_shareme -> {
                shareApp()
                return
            }
            view.id == R.id.iv_removeads -> {
                try {
                    // Does nothing when billingHelper is null.
                    billingHelper?.launchPurchase()
                } catch (e: Exception) {
                    println("Billing Library Purchase:" + e.message)
                }
                return
            }
            view.id == R.id.iv_settings -> intent = Intent(baseContext, SettingsActivity::class.java)
            view.id == R.id.bmoreapps -> {
                intent = Intent(Intent.ACTION_VIEW)
                val marketUrl = "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"
                intent.data = Uri.parse(marketUrl)
            }
            else -> return
        }

        // Reached only from branches that assign intent, so it is never null here.
        startActivity(intent)
    }
}
