package com.belveren.kidsclocklearning;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.tts.TextToSpeech;

import androidx.preference.PreferenceManager;

import com.squareup.picasso.Picasso;

/**
 * The application object every screen reads: settings, preferences, speech, sound, premium and ads
 * state.
 */
public class MainTTSApplication extends Application {

    private boolean clock24;
    private boolean secondHand;
    public int twoClicksCounter;
    public int threeClicksCounter;
    public int eightClicksCounter;

    /** The speed level 1..5 of the TTS_SPEED preference. */
    private int speedLevel = 3;
    private float speechRate = 1f;
    private boolean soundOn = true;
    /** True until the remove-ads product is owned; ads are on while it is true. */
    private boolean premium = true;
    private TextToSpeech tts;
    private SharedPreferences.Editor editor;
    private InterstitialAdHelper adHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            // A host that creates the application again in one process keeps the first instance.
        }
    }

    public SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /** One editor for the app's life, so a value put through one call is committed by the next. */
    public SharedPreferences.Editor editor() {
        if (editor == null) editor = prefs().edit();
        return editor;
    }

    public void set24HourClock(boolean value) {
        clock24 = value;
    }

    public boolean is24HourClock() {
        return clock24;
    }

    public void setSecondHandShown(boolean value) {
        secondHand = value;
    }

    public boolean isSecondHandShown() {
        return secondHand;
    }

    public void setTtsSpeed(String level) {
        speedLevel = Integer.parseInt(level);
    }

    public int getTtsSpeed() {
        return speedLevel;
    }

    public float getSpeechRate() {
        return speechRate;
    }

    public void setSpeechRate(float rate) {
        speechRate = rate;
    }

    public void startTts() {
        if (tts == null) tts = new TextToSpeech(this, status -> { });
        soundOn = true;
    }

    public void stopTts() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        soundOn = false;
    }

    public void speak(String text) {
        if (!soundOn) return;
        if (tts == null) startTts();
        tts.setSpeechRate(speechRate);
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    public void setSoundOn(boolean value) {
        soundOn = value;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean value) {
        premium = value;
    }

    public boolean isAdsEnabled() {
        return premium;
    }

    /** Creates the app's one interstitial helper and loads its first ad. */
    public void prepareBilling() {
        if (adHelper == null) adHelper = new InterstitialAdHelper(this);
        adHelper.loadAd();
    }

    public InterstitialAdHelper getAdHelper() {
        return adHelper;
    }

    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public int getClockFaceResource() {
        return R.drawable.clock_face;
    }
}
