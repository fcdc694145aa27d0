package io.zaltabex.platform.wrapper

import co.touchlab.kermit.LogWriter
import co.touchlab.kermit.Logger
import co.touchlab.kermit.Severity
import co.touchlab.kermit.StaticConfig
import java.io.File
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class GradleWrapperTest {
    @TempDir
    lateinit var project: Path
    private val logged = mutableListOf<String>()
    private lateinit var gradle: GradleWrapper

    @BeforeEach
    fun setUp() {
        // An empty settings.gradle makes the temporary folder the root of a build of its own.
        File(project.toFile(), "settings.gradle").writeText("")
        // One task prints, one fails, and one writes a file that the assembleDebug test reads
        // back.
        File(project.toFile(), "build.gradle").writeText(
            """
            task hello { doLast { println 'hello from gradle' } }
            task broken { doLast { throw new GradleException('broken on purpose') } }
            task assembleDebug { doLast { new File(projectDir, 'assembled.txt').text = 'debug' } }
            """.trimIndent(),
        )
        // Gradle's output may be logged from threads other than the test's, so both lists are only
        // written under a lock.
        val writer = object : LogWriter() {
            override fun log(severity: Severity, message: String, tag: String, throwable: Throwable?) {
                synchronized(logged) { logged += message }
            }
        }
        gradle = GradleWrapper(project.toFile(), Logger(StaticConfig(logWriterList = listOf(writer)), "build"))
    }

    @Test
    fun `runTaskWithLogs hands the task's output to onLog`() {
        val lines = mutableListOf<String>()
        gradle.runTaskWithLogs("hello") { synchronized(lines) { lines += it } }
        assertTrue("hello from gradle" in lines, lines.toString())
    }

    @Test
    fun `a failing task throws and logs the stack trace`() {
        assertThrows<Exception> { gradle.runTaskWithLogs("broken") {} }
        // A tab followed by "at " starts a stack frame line, so this checks that the trace was
        // logged and not just the message.
        assertTrue(logged.any { it.contains("Exception") && it.contains("\tat ") }, logged.toString())
    }

    @Test
    fun `assembleDebug runs the project's assembleDebug task`() {
        gradle.assembleDebug()
        assertEquals("debug", File(project.toFile(), "assembled.txt").readText())
    }
}
