package com.belveren.kidsclocklearning

/**
 * What an ExitDialog reports to its screen.
 */
interface DialogActionListener {
    fun onDialogExit()
    fun onDialogCancel()
    fun onDialogDismiss()
    fun onDialogNo() {}
    fun onDialogPlayAgain() {}
}
