package com.belveren.kidsclocklearning

/**
 * The states of a CoroutinesAsyncTask, in the order it passes through them.
 */
enum class Status {
    PENDINGStatus,
    RUNNINGStatus,
    FINISHEDStatus
}
