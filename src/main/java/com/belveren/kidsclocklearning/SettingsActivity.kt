/*
 * Hosts the preference screen inflated from prefsettings and copies changes to three keys into
 * fields on MainTTSApplication, where other code reads them. The listener is registered in
 * onResume and removed in onPause, so changes made while the activity is paused are not copied
 * here. Keys other than the three handled ones are ignored.
 */
package com.belveren.kidsclocklearning

import android.content.SharedPreferences
import android.os.Bundle
import androidx.preference.PreferenceManager

class SettingsActivity : androidx.appcompat.app.AppCompatActivity(), SharedPreferences.OnSharedPreferenceChangeListener{
    private lateinit var appObject: MainTTSApplication

    /** Called when the activity is first created.  */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The application class must be MainTTSApplication, or the cast throws.
        appObject = applicationContext as MainTTSApplication
        setContentView(R.layout.settings_activity)
        // The fragment is placed in the R.id.settings container of settings_activity.
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.settings, SettingsFragment())
        transaction.commit()
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false)
        }
    }

    override fun onResume() {
        super.onResume()
        PreferenceManager.getDefaultSharedPreferences(baseContext).registerOnSharedPreferenceChangeListener(this)
    }

    override fun onPause() {
        super.onPause()
        PreferenceManager.getDefaultSharedPreferences(baseContext).unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        when (key) {
            "CLOCK_24" -> {
                // False is used if the key has no stored value.
                val switchPreferenceValue = sharedPreferences.getBoolean("CLOCK_24", false)
                appObject.is24HourClock = switchPreferenceValue
                return
            }
            "TTS_SPEED" -> {
                // The speed is stored as a string, so it is parsed here, and toInt throws on
                // non-numeric text. Example: "4" sets speechRate to 1.5F, while values outside 1
                // to 5 leave it unchanged.
                val speedLevel = sharedPreferences.getString("TTS_SPEED", "3")!!.toInt()
                when (speedLevel) {
                    1 -> appObject.speechRate = 0.1F
                    2 -> appObject.speechRate = 0.5F
                    3 -> appObject.speechRate = 1.0F
                    4 -> appObject.speechRate = 1.5F
                    5 -> appObject.speechRate = 2.0F
                    else -> {
                    }
                }
                return
            }
            "SECOND_HAND" -> {
                // The switch value is mirrored directly, with false used if nothing is stored.
                val switchPreferenceValueSecondHand = sharedPreferences.getBoolean("SECOND_HAND", false)
                appObject.isSecondHandShown = switchPreferenceValueSecondHand
                return
            }
            else -> return
        }
    }

    /**
     * Nested static fragment that only inflates the preference XML, and the activity handles all
     * change handling.
     */
    class SettingsFragment : androidx.preference.PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.prefsettings, rootKey)
        }
    }
}
