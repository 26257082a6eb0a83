/*
 * Checks one execute of the task: onPreExecute, then doInBackground with the varargs, then
 * onPostExecute with its result. It also checks that execute throws, with distinct messages, both
 * while the task runs and after it has finished.
 */
package com.belveren.kidsclocklearning

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class CoroutinesAsyncTaskTest {

    @Test
    fun runsItsStepsInOrderOnceAndRefusesASecondExecute() {
        val steps = Collections.synchronizedList(ArrayList<String>())
        val task = object : CoroutinesAsyncTask<String, Unit, String>() {
            override fun onPreExecute() {
                steps.add("pre")
            }

            override fun doInBackground(vararg params: String): String {
                steps.add("background")
                return params.joinToString("+")
            }

            override fun onPostExecute(result: String) {
                steps.add("post $result")
            }
        }
        task.execute("a", "b")
        // The second execute, made right after the first, must already be refused before the
        // background work is known to be done.
        assertEquals("Task is already running.", assertThrows(IllegalStateException::class.java) { task.execute("c") }.message)

        val deadline = System.currentTimeMillis() + 10_000
        // Polls for up to 10 s, idling the main looper each time so work posted to it can run, and
        // sleeping so the background thread can progress.
        while (steps.size < 3 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertEquals(listOf("pre", "background", "post a+b"), steps)
        assertEquals("Task has already been executed", assertThrows(IllegalStateException::class.java) { task.execute("c") }.message)
    }
}
