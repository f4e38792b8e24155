package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.withLock

// Registers an owner for the calling job, then runs block under the mutex and clears the owner afterwards.
class ScopedBlockCoroutine<T>(
    val priority: Priority,
    val access: ExclusiveAccess,
    val block: suspend () -> T
) : suspend (CoroutineScope) -> T {
    override suspend fun invoke(p1: CoroutineScope): T {
        // The coroutine context must contain a Job. Otherwise !! throws before anything is
        // registered.
        val job = p1.coroutineContext[Job]!!
        val owner = Owner(priority, job)
        // Ownership is claimed before waiting for the mutex.
        access.takeOver(owner)
        return access.mutex.withLock {
            try {
                block()
            } finally {
                // Clears the owner only if it is still this one, so a later takeOver is not
                // erased.
                access.current.compareAndSet(owner, null)
            }
        }
    }
}
