package com.belveren.kidsclocklearning

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start on this machine: opens the launcher activity, then takes the steps of the system
 * property "steps" (click:NAME, drag:X1,Y1,X2,Y2, back, wait:MS), printing the screen after each.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {

    @Test
    fun start() {
        val host = AppHost().start()
        print(host.describe())
        for (step in AppHost.parse(System.getProperty("steps", ""))) {
            println("> $step")
            host.step(step)
            print(host.describe())
        }
    }
}
