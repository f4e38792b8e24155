/*
 * Two shared instances, async and sync, differ only in whether the caller waits. main runs the
 * work at once when already on the main looper's thread and otherwise posts it to a Handler there;
 * bg hands it to a cached thread pool.
 */
package se.synenia.media.reader.thread

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask

/**
 * Runs work on the main thread or on a background pool: async posts it, sync also waits for it.
 */
class Dispatch private constructor(private val wait: Boolean) {

    fun main(runnable: Runnable) {
        // Running inline here also keeps sync from blocking the main thread on a task queued
        // behind itself, which could never run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            dispatch(runnable) { mainHandler.post(it) }
        }
    }

    fun bg(runnable: Runnable) = dispatch(runnable) { background.execute(it) }

    private fun dispatch(runnable: Runnable, post: (Runnable) -> Unit) {
        // A FutureTask lets get block until the work ends and rethrow its exception wrapped in
        // ExecutionException.
        val task = FutureTask(runnable, null)
        post(task)
        if (wait) task.get()
    }

    companion object {
        /**
         * lazy, so the Handler is made at first use.
         */
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
        private val background = Executors.newCachedThreadPool()

        @JvmField
        val async = Dispatch(false)

        @JvmField
        val sync = Dispatch(true)
    }
}
