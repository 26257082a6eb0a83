package com.belveren.kidsclocklearning

import android.content.Context
import android.media.MediaPlayer

/**
 * Requires the application context to be a MainTTSApplication, which supplies the sound-enabled
 * setting.
 */
class FeedbackSoundPlayer(ctx: Context) // This constructor will be called when this class instance gets created
{
    // Operational Scope is Android Application
    private lateinit var app: MainTTSApplication

    // Context
    private lateinit var context: Context

    // Media Player
    private lateinit var wrongSound: MediaPlayer
    private lateinit var correctSound: MediaPlayer

    // Initialize Player Settings, when this class instance gets created
    init {
        try {
            // Get Context Instance
            this.context = ctx

            // Get Application
            app = (context.applicationContext as MainTTSApplication)

            // Create Wrong Sound Instance
            wrongSound = MediaPlayer.create(context, R.raw.wrong)

            // Create Correct Sound Instance
            correctSound = MediaPlayer.create(context, R.raw.correct)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Method to play Correct Sound
    fun playCorrectSound() {
        // When sound is disabled nothing is played and the current player is left untouched.
        if (app.isSoundOn()) {
            try {
                // Releasing and recreating the player makes each call restart the clip from the
                // beginning, even while the previous one is still playing.
                correctSound.release()

                correctSound = MediaPlayer.create(context, R.raw.correct)

                correctSound.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Method to play Wrong Sound
    fun playWrongSound() {
        if (app.isSoundOn()) {
            try {
                // Same release-and-recreate restart as the correct sound.
                wrongSound.release()

                wrongSound = MediaPlayer.create(context, R.raw.wrong)

                wrongSound.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Method to free both players, when the screen that created this player is destroyed
    fun release() {
        try {
            correctSound.release()
            wrongSound.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
