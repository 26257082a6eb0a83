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

    public boolean clock24;
    public boolean secondHand;
    /** The speech rate. */
    public float ttsSpeed = 1f;
    public int twoClicksCounter;
    public int threeClicksCounter;
    public int eightClicksCounter;

    /** The speed level 1..5 of the TTS_SPEED preference. */
    private int speedLevel = 3;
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

    public SharedPreferences getPrefs() {
        return prefs();
    }

    public SharedPreferences getPreferences() {
        return prefs();
    }

    /** One editor for the app's life, so a value put through one call is committed by the next. */
    public SharedPreferences.Editor editor() {
        if (editor == null) editor = prefs().edit();
        return editor;
    }

    public void setClock24(boolean value) {
        clock24 = value;
    }

    public void set24HourClock(boolean value) {
        clock24 = value;
    }

    public boolean is24HourClock() {
        return clock24;
    }

    public void setSecondHand(boolean value) {
        secondHand = value;
    }

    public void setSecondHandShown(boolean value) {
        secondHand = value;
    }

    public boolean isSecondHandShown() {
        return secondHand;
    }

    public void setSecondHandEnabled(boolean value) {
        secondHand = value;
    }

    public boolean isSecondHandEnabled() {
        return secondHand;
    }

    public void setTtsSpeed(String level) {
        speedLevel = Integer.parseInt(level);
    }

    public int getTtsSpeed() {
        return speedLevel;
    }

    public int speedIndex() {
        return speedLevel;
    }

    public void setSpeechRate(float rate) {
        ttsSpeed = rate;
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
        tts.setSpeechRate(ttsSpeed);
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    public void setSoundOn(boolean value) {
        soundOn = value;
    }

    public boolean isSoundEnabled() {
        return soundOn;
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

    public boolean getAdsEnabled() {
        return premium;
    }

    public boolean getDialogOption() {
        return premium;
    }

    /** Creates the app's one interstitial helper and loads its first ad. */
    public void prepareBilling() {
        if (adHelper == null) adHelper = new InterstitialAdHelper(this);
        adHelper.loadAd();
    }

    public InterstitialAdHelper getAdsManager() {
        return adHelper;
    }

    public InterstitialAdHelper getAdHelper() {
        return adHelper;
    }

    public InterstitialAdHelper getInterstitialAd() {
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

    public int getClockBackground() {
        return R.drawable.clock_face;
    }
}
