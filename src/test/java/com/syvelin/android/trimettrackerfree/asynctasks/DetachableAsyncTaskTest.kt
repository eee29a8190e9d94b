/*
 * Checks that a DetachableAsyncTask hands its result to onMainThread only while attached, and that
 * it counts as done whether it finished, was detached or was cancelled.
 */
package com.syvelin.android.trimettrackerfree.asynctasks

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DetachableAsyncTaskTest {

    class Doubling : DetachableAsyncTask<String, Int, Unit, Int>() {
        val results = mutableListOf<Int>()
        override fun doInBackground(vararg params: Int?): Int = params[0]!! * 2
        override fun onMainThread(result: Int) {
            results.add(result)
        }
    }

    private fun finish(task: Doubling) = task.apply {
        // get() waits for doInBackground, and idling the main looper then runs the posted result;
        // a cancelled task is never executed.
        if (!isCancelled) execute(21).get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun resultReachesOnlyAnAttachedActivityAndEveryEndIsDone() {
        val attached = finish(Doubling().apply { attach("activity") })
        val detached = finish(Doubling().apply { attach("activity"); detach() })
        val cancelled = finish(Doubling().apply { attach("activity"); cancel(true) })
        assertEquals(listOf(listOf(42) to true, listOf<Int>() to true, listOf<Int>() to true),
            listOf(attached, detached, cancelled).map { it.results to it.isDone })
    }
}
