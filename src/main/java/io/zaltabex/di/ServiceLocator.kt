package io.zaltabex.di

import java.util.concurrent.ConcurrentHashMap

/**
 * Process-wide registry of shared instances. Entries are keyed by name plus the instance's type,
 * so "DispatcherIO" + CoroutineDispatcher::class is the entry that
 * getOrPutWithKey<CoroutineDispatcher>("DispatcherIO") reads and fills.
 */
object ServiceLocator {
    val map = ConcurrentHashMap<String, Any>()

    /**
     * The first value stored for a key and type wins. Under a race, default may still run and its
     * result be dropped.
     */
    inline fun <reified T : Any> getOrPutWithKey(key: String, default: () -> T): T =
        map.getOrPut(key + T::class) { default() } as T
}
