/*
 * Background task that hands its result to an attached host object; callers attach or detach the
 * host, and isDone marks completion or cancellation.
 */
package com.syvelin.android.trimettrackerfree.asynctasks

import android.os.AsyncTask

abstract class DetachableAsyncTask<ActivityType, Params, Progress, Result>: AsyncTask<Params, Progress, Result>() {

    var activity: ActivityType? = null
    var isDone = false
        internal set

    init {
        attach(activity)
    }

    fun attach(activity: ActivityType?) {
        this.activity = activity
    }

    fun detach() {
        this.activity = null
    }

    override fun onCancelled() {
        isDone = true
    }

    /**
     * A detached task drops its result but still marks itself done.
     */
    override fun onPostExecute(result: Result) {
        if (activity != null) {
            onMainThread(result)
        }
        isDone = true
    }

    abstract fun onMainThread(result: Result)

}
