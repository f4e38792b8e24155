/*
 * Delivery runs synchronously on the posting thread, in registration order. The copy-on-write list
 * lets subscribers register or unregister during delivery without disturbing the loop already
 * running.
 */
package se.synenia.media.reader.thread

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands events to the registered subscribers. A sticky event is also kept, the latest of each
 * class, and handed to subscribers that register later.
 */
class EventBus {
    fun interface Subscriber {
        fun onEvent(event: Any)
    }

    private val subscribers = CopyOnWriteArrayList<Subscriber>()
    private val stickyEvents = ConcurrentHashMap<Class<*>, Any>()

    fun register(subscriber: Subscriber) {
        subscribers.add(subscriber)
        // Stored sticky events are replayed at once on the registering thread, in no fixed order.
        stickyEvents.values.forEach(subscriber::onEvent)
    }

    fun unregister(subscriber: Subscriber) {
        subscribers.remove(subscriber)
    }

    fun post(event: Any) = subscribers.forEach { it.onEvent(event) }

    fun postSticky(event: Any) {
        // Keyed by the exact runtime class, so a subclass's event is kept apart from its parent's.
        stickyEvents[event.javaClass] = event
        post(event)
    }

    companion object {
        /**
         * The shared instance behind getDefault.
         */
        private val default = EventBus()

        @JvmStatic
        fun getDefault() = default
    }
}
