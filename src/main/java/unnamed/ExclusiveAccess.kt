/*
 * Lets one coroutine block run at a time and decides between contenders by priority. takeOver
 * records the newest owner with a compare-and-set loop and cancels whichever side loses. run
 * enters a coroutine scope for the block.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex

enum class Priority {
    /**
     * Priorities compare by declaration order: LOW < NORMAL < HIGH.
     */
    LOW,
    NORMAL,
    HIGH
}

/** A job that holds, or waits for, an exclusive access. */
class Owner(val priority: Priority, val job: Job)

/**
 * One block at a time, by priority: a new owner takes over from an active one of no higher
 * priority, which is cancelled; against a higher one the new owner gives way and is cancelled.
 */
class ExclusiveAccess {
    val mutex = Mutex()
    val current = AtomicReference<Owner?>()

    fun takeOver(owner: Owner) {
        while (true) {
            val previous = current.get()
            // An inactive previous owner never blocks the new one, whatever its priority. An equal
            // priority does not block either.
            if (previous != null && previous.job.isActive && previous.priority > owner.priority) {
                owner.job.cancel(CancellationException("Gives way to a higher priority"))
                return
            }
            // The swap fails if another caller changed current since the read, and the loop then
            // retries with the new value.
            if (current.compareAndSet(previous, owner)) {
                previous?.job?.cancel(CancellationException("Taken over"))
                return
            }
        }
    }

    /** Runs block with the access, in a scope of the caller's job. */
    suspend fun <T> run(priority: Priority, block: suspend () -> T): T = coroutineScope(ScopedBlockCoroutine(priority, this, block))
}
