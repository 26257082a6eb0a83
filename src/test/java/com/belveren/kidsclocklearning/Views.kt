package com.belveren.kidsclocklearning

import android.view.View
import android.view.ViewGroup

/** Every view in this tree, in drawing order. */
fun View.tree(): List<View> = listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).tree() } else emptyList()

inline fun <reified T : View> View.all(): List<T> = tree().filterIsInstance<T>()

/** The centre of a view in window coordinates. */
fun View.centre(): FloatArray {
    val at = IntArray(2)
    getLocationInWindow(at)
    return floatArrayOf(at[0] + width / 2f, at[1] + height / 2f)
}
