package com.belveren.kidsclocklearning

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One-shot task: each instance runs at most once, and a second execute throws.
 */
abstract class CoroutinesAsyncTask<Params, Progress, Result> {

    open fun onPreExecute() {

    }

    private var job: Job? = null
    private var deferred: Deferred<Result>? = null
    private var finished = false
    private val tag: String by lazy { CoroutinesAsyncTask::class.java.simpleName }
    abstract fun doInBackground(vararg params: Params): Result

    open fun onPostExecute(result: Result) {
    }
    private var status = Status.PENDINGStatus

    /**
     * Executes the task with the specified parameters.
     *
     *
     * Note: this function schedules the task on a Coroutine.
     *
     * @param params The parameters of the task.
     *
     * @throws IllegalStateException If the status is either
     * [Status.RUNNINGStatus] or
     * [Status.FINISHEDStatus].
     */
    fun execute(vararg params: Params) {
        execute(Dispatchers.Default, *params)
    }

    /**
     * Executes the task with the specified parameters.
     *
     *
     * Note: this function schedules the task on a Coroutine.
     *
     * @param dispatcher The dispatcher to use to execute the task
     * @param params The parameters of the task.
     *
     * @throws IllegalStateException If the status is either
     * [Status.RUNNINGStatus] or
     * [Status.FINISHEDStatus].
     */
    private fun execute(dispatcher: CoroutineDispatcher, vararg params: Params) {
        // Only PENDING may start. Status never returns to PENDING, so an instance cannot be
        // reused.
        if (status != Status.PENDINGStatus) {
            when (status) {
                Status.RUNNINGStatus -> throw IllegalStateException("Task is already running.")
                Status.FINISHEDStatus -> throw IllegalStateException("Task has already been executed")
                else -> {
                }
            }
        }
        // Set before launching, so a second call made before the coroutine starts still throws.
        status = Status.RUNNINGStatus
        GlobalScope.launch(Dispatchers.Main) {
            // onPreExecute runs on the main thread before the background work is scheduled.
            job = launch(Dispatchers.Main) {

                onPreExecute()
                deferred = async(dispatcher) { doInBackground(*params) }

            }

            // The async is a child of this job, so join also waits for doInBackground to finish.
            // By then deferred is assigned.
            job!!.join()

            if (!finished) {
                withContext(Dispatchers.Main) {
                    // An exception from doInBackground is rethrown here, so onPostExecute is
                    // skipped and status stays RUNNING.
                    val result = deferred!!.await()
                    onPostExecute(result)
                    status = Status.FINISHEDStatus
                }
            }

        }

    }
}
