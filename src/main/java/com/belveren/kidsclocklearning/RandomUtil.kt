package com.belveren.kidsclocklearning

import kotlin.random.Random

class RandomUtil {

    /**
     * A uniform Int from min up to but not including max.
     */
    fun randomBetween(min: Int, max: Int): Int = Random.nextInt(min, max)
}
