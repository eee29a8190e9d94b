// Stand-in for Anko's doAsync/uiThread (org.jetbrains.anko is not served): the task runs on a
// background thread and uiThread posts its block to the main thread.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import kotlin.concurrent.thread

class AnkoAsyncContext<T>(val owner: T)

fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit) {
    val context = AnkoAsyncContext(this)
    thread { context.task() }
}

fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit) {
    Handler(Looper.getMainLooper()).post { f(owner) }
}
