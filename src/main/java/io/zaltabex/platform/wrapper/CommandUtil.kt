package io.zaltabex.platform.wrapper

import io.zaltabex.di.ServiceLocator

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Utility for process execution.
 */
object CommandUtil {
    /**
     * Resolved once through the service locator under the "DispatcherIO" key, falling back to
     * Dispatchers.IO when nothing is registered.
     */
    private val ioDispatcher: CoroutineDispatcher =
        ServiceLocator.getOrPutWithKey<CoroutineDispatcher>("DispatcherIO") { Dispatchers.IO }

    fun runCommand(command: Array<String>): Process {
        val builder = ProcessBuilder(*command)
        // Merges stderr into stdout so callers read one stream; the returned process still has to
        // be drained by the caller.
        builder.redirectErrorStream(true)
        return builder.start()
    }

    suspend fun runCommandAndWait(command: Array<String>): String = withContext(ioDispatcher) {
        val builder = ProcessBuilder(*command)
        builder.redirectErrorStream(true)
        val process = builder.start()
        // Drain the output before waiting so a full pipe buffer cannot block the process
        val output = process.inputStream.bufferedReader().use { it.readText() }
        // Output is already fully read, so this only collects the exit status, which is then
        // discarded.
        process.waitFor()
        output
    }
}
