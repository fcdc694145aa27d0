// Stand-in for the Gradle Tooling API's BuildLauncher (see GradleConnector.kt): run() starts the
// build in the project directory, copies its output and error into the given streams as they
// come, and throws when the build fails.
package org.gradle.tooling

import java.io.File
import java.io.InputStream
import java.io.OutputStream
import kotlin.concurrent.thread

class BuildLauncher internal constructor(private val projectDir: File) {
    private val arguments = mutableListOf<String>()
    private val tasks = mutableListOf<String>()
    private var standardOutput: OutputStream? = null
    private var standardError: OutputStream? = null

    /**
     * This appends, whereas the Tooling API's withArguments replaces earlier arguments.
     */
    fun withArguments(vararg arguments: String): BuildLauncher = apply { this.arguments += arguments }

    fun setStandardOutput(outputStream: OutputStream): BuildLauncher = apply { standardOutput = outputStream }

    fun setStandardError(outputStream: OutputStream): BuildLauncher = apply { standardError = outputStream }

    fun forTasks(vararg tasks: String): BuildLauncher = apply { this.tasks += tasks }

    fun run() {
        val wrapper = File(projectDir, "gradlew")
        val gradle = if (wrapper.isFile) wrapper.absolutePath else "gradle"
        val process = ProcessBuilder(listOf(gradle) + arguments + tasks).directory(projectDir).start()
        val copies = listOf(
            copy(process.inputStream, standardOutput),
            copy(process.errorStream, standardError),
        )
        val exitCode = process.waitFor()
        copies.forEach { it.join() }
        // The Tooling API throws BuildException for a failed build, not IllegalStateException.
        if (exitCode != 0) throw IllegalStateException("Build failed with exit code $exitCode: $tasks")
    }

    private fun copy(input: InputStream, output: OutputStream?) = thread {
        input.use {
            val buffer = ByteArray(8192)
            while (true) {
                val n = it.read(buffer)
                if (n < 0) break
                output?.write(buffer, 0, n)
            }
            output?.flush()
        }
    }
}
