/*
 * Runs the app under Robolectric the way a user and the device would. start builds the launcher
 * activity, and every step acts on the foreground window and then calls settle. settle idles the
 * main looper and keeps screens in step with the app: it pushes each activity the app starts,
 * records starts outside the package in outside, and pops finishing screens, passing a result down
 * when one was asked for. start must run before click, drag or back, because those need a
 * foreground activity.
 */
package com.belveren.kidsclocklearning

import android.app.Activity
import android.app.Dialog
import android.content.ContextWrapper
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/**
 * The app's host under Robolectric: starts the manifest's launcher activity in the app's own
 * Application as a device does, keeps the screens it opens in a back stack, and takes the steps a
 * user would (click, drag, back, wait).
 */
class AppHost {

    /**
     * A back-stack entry; forResult tells settle to hand this screen's result to the one below
     * when it finishes.
     */
    private class Screen(val controller: ActivityController<out Activity>, val intent: Intent, val forResult: Boolean)

    /**
     * Kept in opening order with the foreground last; it is empty once the last screen has
     * finished.
     */
    private val screens = ArrayList<Screen>()

    /** Intents the app handed outside itself (store page, share chooser). */
    val outside = ArrayList<Intent>()

    val app: MainTTSApplication get() = RuntimeEnvironment.getApplication() as MainTTSApplication

    /** The foreground activity, or null once the app has closed. */
    val activity: Activity? get() = screens.lastOrNull()?.controller?.get()

    /**
     * settle then follows whatever the launcher activity started or finished while it was set up,
     * so the caller sees the screen that ends up in front.
     */
    fun start(): AppHost {
        // The device plays every sound the app creates.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
        open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!, false)
        settle()
        return this
    }

    fun step(step: String) {
        // Splits at the first colon only: "click:Play Again" gives click and "Play Again", and
        // "back" gives an empty arg. drag needs four comma-separated numbers and wait a whole
        // number, or the parse throws.
        val verb = step.substringBefore(':')
        val arg = step.substringAfter(':', "")
        when (verb) {
            "click" -> click(arg)
            "drag" -> arg.split(',').map { it.trim().toFloat() }.let { drag(it[0], it[1], it[2], it[3]) }
            "back" -> back()
            "wait" -> pass(arg.toLong())
            else -> throw IllegalArgumentException("Unknown step $step")
        }
    }

    /** The view with this id name in the foreground screen, else the button with this text in a shown dialog or the screen. */
    fun click(name: String) {
        val root = activity!!.window.decorView
        // The search order is a shown dialog by text, then the screen by id name, then the screen
        // by text. getIdentifier gives 0 for an unknown name, so a label such as Later skips the
        // id lookup.
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        val view = dialog()?.let { findText(it.window!!.decorView, name) }
            ?: (if (id != 0) root.findViewById<View>(id) else null)
            ?: findText(root, name)
            ?: throw IllegalArgumentException("No view $name")
        tap(view)
        settle()
    }

    /** A tap reaches the nearest clickable view, or the list item that holds the view. */
    private fun tap(view: View) {
        // Walks up from the found view. A view inside a list becomes an item click at its row's
        // position; otherwise the first clickable view on the way up is clicked, or the root if
        // none is.
        var target = view
        while (true) {
            val parent = target.parent
            if (parent is AbsListView) {
                val position = parent.getPositionForView(target)
                parent.performItemClick(target, position, parent.getItemIdAtPosition(position))
                return
            }
            if (target.isClickable || parent !is View) break
            target = parent
        }
        target.performClick()
    }

    /** A finger down at the first window point, a few moves, and up at the second. */
    fun drag(x1: Float, y1: Float, x2: Float, y2: Float) {
        // Coordinates are window pixels. Points lie at i/5 of the way, 10 ms apart:
        // drag(50,200,250,210) sends down at 50,200, moves at 90,202, 130,204, 170,206 and
        // 210,208, and up at 250,210 after 50 ms.
        val root = activity!!.window.decorView
        val downTime = SystemClock.uptimeMillis()
        fun send(action: Int, i: Int) {
            val event = MotionEvent.obtain(downTime, downTime + i * 10L, action, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0)
            root.dispatchTouchEvent(event)
            event.recycle()
        }
        send(MotionEvent.ACTION_DOWN, 0)
        for (i in 1..4) send(MotionEvent.ACTION_MOVE, i)
        send(MotionEvent.ACTION_UP, 5)
        settle()
    }

    fun back() {
        val shown = dialog()
        if (shown != null) shown.onBackPressed() else activity!!.onBackPressed()
        settle()
    }

    fun pass(ms: Long) {
        // idleFor moves the paused main looper's clock on by ms and runs everything due by then,
        // such as delayed posts; settle then follows any screen change they caused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        settle()
    }

    /** The shown dialog of the foreground activity. */
    fun dialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && owner(it) === activity }

    /** The foreground activity's class, its shown views with ids, and a shown dialog's texts. */
    fun describe(): String {
        val current = activity ?: return "The app has closed."
        val out = StringBuilder(current.javaClass.simpleName).append('\n')
        describe(current.window.decorView, out)
        dialog()?.let { shown ->
            out.append("dialog:")
            texts(shown.window!!.decorView).forEach { out.append(" \"").append(it).append('"') }
            out.append('\n')
        }
        return out.toString()
    }

    private fun describe(view: View, out: StringBuilder) {
        if (!view.isShown) return
        // Only views with an id from the app's own resources (package byte 0x7f) are listed, as
        // name [left,top right,bottom] plus text, on/off state or image name. Other views print
        // only non-empty text.
        if (view.id != View.NO_ID && view.id ushr 24 == 0x7f) {
            val at = IntArray(2)
            view.getLocationInWindow(at)
            out.append("  ").append(app.resources.getResourceEntryName(view.id))
                .append(" [").append(at[0]).append(',').append(at[1]).append(' ')
                .append(at[0] + view.width).append(',').append(at[1] + view.height).append(']')
            if (view is TextView) out.append(" \"").append(view.text).append('"')
            if (view is CompoundButton) out.append(if (view.isChecked) " on" else " off")
            if (view is ImageView) {
                val res = view.drawable?.let { shadowOf(it).createdFromResId } ?: 0
                if (res != 0) out.append(" ").append(app.resources.getResourceEntryName(res))
            }
            out.append('\n')
        } else if (view is TextView && view.text.isNotEmpty()) {
            out.append("  text \"").append(view.text).append("\"\n")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) describe(view.getChildAt(i), out)
    }

    private fun describe(intent: Intent): String {
        val extras = intent.extras ?: return "action=${intent.action} data=${intent.data}"
        return "action=${intent.action} data=${intent.data} extras={" + extras.keySet().joinToString { key ->
            val value = extras.get(key)
            "$key=" + if (value is Intent) "Intent(" + describe(value) + ")" else value
        } + "}"
    }

    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
        else -> emptyList()
    }

    /**
     * Finds the first shown TextView, depth-first, whose whole text equals the name ignoring case:
     * "yes" finds YES, but "Play" does not find "Play Again".
     */
    private fun findText(view: View, text: String): View? = when {
        !view.isShown -> null
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        view is TextView && view.text.toString().equals(text, ignoreCase = true) -> view
        else -> null
    }

    private fun owner(dialog: Dialog): Activity? {
        var context = dialog.context
        // A dialog's context may wrap the activity, so wrappers are peeled off until an Activity
        // is reached; dialog() uses this to skip dialogs of lower screens.
        while (context !is Activity && context is ContextWrapper) context = context.baseContext
        return context as? Activity
    }

    private fun open(intent: Intent, forResult: Boolean) {
        screens.lastOrNull()?.controller?.pause()?.stop()
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        screens.add(Screen(Robolectric.buildActivity(type, intent).setup(), intent, forResult))
    }

    /** Runs what is due on the main looper, then follows started and finished activities. */
    private fun settle() {
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()
        while (true) {
            val top = screens.lastOrNull() ?: return
            val current = top.controller.get()
            val started = shadowOf(app).nextStartedActivity
            if (started != null) {
                // nextStartedActivityForResult is consumed here as well. Its filterEquals match
                // (action, data, type, class and categories, not extras) tells a start for result
                // from a plain start.
                val forResult = shadowOf(current).nextStartedActivityForResult?.intent?.filterEquals(started) == true
                if (started.component?.packageName == app.packageName) {
                    open(started, forResult)
                } else {
                    outside.add(started)
                    println("outside intent: " + describe(started))
                }
            } else if (current.isFinishing) {
                screens.removeAt(screens.size - 1)
                top.controller.pause().stop().destroy()
                val below = screens.lastOrNull() ?: return
                if (top.forResult) shadowOf(below.controller.get()).receiveResult(top.intent, shadowOf(current).resultCode, shadowOf(current).resultIntent)
                below.controller.restart().resume()
            } else {
                return
            }
            looper.idle()
        }
    }

    companion object {
        /** Steps parted by spaces; a word that starts no step belongs to the one before ("click:Play Again"). */
        fun parse(steps: String): List<String> {
            val out = ArrayList<String>()
            // "click:Play Again back wait:500" gives click:Play Again, back and wait:500. A first
            // word that starts no step still opens an entry, which step later rejects.
            for (word in steps.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }) {
                if (out.isEmpty() || word == "back" || Regex("^(click|drag|wait):.*").matches(word)) out.add(word)
                else out[out.size - 1] = out.last() + " " + word
            }
            return out
        }
    }
}
