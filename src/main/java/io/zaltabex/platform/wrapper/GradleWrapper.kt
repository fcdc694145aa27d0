package io.zaltabex.platform.wrapper

import co.touchlab.kermit.Logger
import io.zaltabex.platform.ui.statusbar.StatusBarUiState
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream
import org.gradle.tooling.GradleConnector

/**
 * Runs Gradle tasks in projectRoot through the Tooling API, using the Gradle distribution the
 * project's own build declares.
 */
class GradleWrapper(
    private val projectRoot: File,
    private val buildLogger: Logger,
) {

    fun assembleDebug() {
        // The status callback is a no-op, so progress here reaches only buildLogger.
        runTask(task = "assembleDebug", onStatusBarUiStateChanged = {})
    }

    /**
     * Each stdout and stderr line goes to onLog without its newline. A failing build is logged to
     * buildLogger with its stack trace and then rethrown.
     */
    fun runTaskWithLogs(task: String, onLog: (String) -> Unit) {
        GradleConnector.newConnector()
            .forProjectDirectory(projectRoot)
            .useBuildDistribution()
            .connect()
            .use { conn ->
                try {
                    conn.newBuild()
                        .withArguments("--stacktrace")
                        .setStandardOutput(lineStream { onLog(it) })
                        .setStandardError(lineStream { onLog(it) })
                        .forTasks(task)
                        .run()
                } catch (e: Exception) {
                    buildLogger.e(e.stackTraceToString())
                    throw e
                }
            }
    }

    private fun runTask(task: String, onStatusBarUiStateChanged: (StatusBarUiState) -> Unit) {
        GradleConnector.newConnector()
            .forProjectDirectory(projectRoot)
            .useBuildDistribution()
            .connect()
            .use { conn ->
                val build =
                    conn
                        .newBuild()
                        .apply {
                            // Every stderr line is reported as a Failure, even when the build
                            // later succeeds.
                            setStandardError(loggerOutputStream { log ->
                                buildLogger.e(log)
                                onStatusBarUiStateChanged(StatusBarUiState.Failure(log))
                            })
                            setStandardOutput(loggerOutputStream { log ->
                                buildLogger.d(log)
                                // Any stdout line without the success marker becomes Loading.
                                // Success is set only when the summary line itself arrives.
                                if (log.isBuildSuccessful()) {
                                    onStatusBarUiStateChanged(StatusBarUiState.Success(log))
                                } else {
                                    onStatusBarUiStateChanged(StatusBarUiState.Loading(log))
                                }
                            })
                        }

                try {
                    build.forTasks(task).run()
                } catch (e: Exception) {
                    buildLogger.e(e.stackTraceToString())
                    throw e
                }
            }
    }

    /**
     * Splits bytes into lines on '\n' and decodes each line as UTF-8 when it is emitted. This
     * keeps multi-byte characters whole. Empty lines are dropped, and a trailing '\r' stays in the
     * line.
     */
    private fun lineStream(emit: (String) -> Unit): OutputStream =
        object : OutputStream() {
            private val buf = ByteArrayOutputStream()

            override fun write(b: Int) {
                if (b == '\n'.code) flush() else buf.write(b)
            }

            override fun write(b: ByteArray, off: Int, len: Int) {
                var start = off
                // Example: "ab\ncd" emits "ab" and keeps "cd" buffered until the next '\n' or
                // flush.
                for (i in off until off + len) {
                    if (b[i].toInt() == '\n'.code) {
                        buf.write(b, start, i - start)
                        flush()
                        start = i + 1
                    }
                }
                if (start < off + len) buf.write(b, start, off + len - start)
            }

            // A flush() from the caller also emits any partial line.
            override fun flush() {
                val line = buf.toString(Charsets.UTF_8)
                buf.reset()
                if (line.isNotEmpty()) emit(line)
            }
        }

    /**
     * Collects bytes up to each '\n' and logs them as one UTF-8 line. A flush() or close() also logs
     * the text after the last '\n'.
     */
    private fun loggerOutputStream(
        logger: (String) -> Unit
    ): OutputStream = object : OutputStream() {

        private val buffer = ByteArrayOutputStream()

        override fun write(b: Int) {
            if (b == '\n'.code) {
                val s = buffer.toString(Charsets.UTF_8)
                logger(s)
                buffer.reset()
                return
            }

            buffer.write(b)
        }

        override fun flush() {
            if (buffer.size() > 0) write('\n'.code)
        }

        override fun close() = flush()
    }
}
