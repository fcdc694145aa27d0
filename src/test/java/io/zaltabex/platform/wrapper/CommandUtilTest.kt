package io.zaltabex.platform.wrapper

import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class CommandUtilTest {
    /**
     * One line on each stream, so whether standard error is merged into the output shows in what
     * comes back.
     */
    private val command = arrayOf("sh", "-c", "echo out; echo err >&2")

    @Test
    fun `runCommandAndWait returns standard output and error together`() = runBlocking {
        // Compared as a set with empty lines dropped, since the two streams' lines may arrive in
        // either order.
        assertEquals(setOf("out", "err"), CommandUtil.runCommandAndWait(command).lines().filter { it.isNotEmpty() }.toSet())
    }

    @Test
    fun `runCommand returns the started process`() {
        val process = CommandUtil.runCommand(command)
        val output = process.inputStream.bufferedReader().readText()
        assertEquals(0, process.waitFor())
        assertEquals(setOf("out", "err"), output.lines().filter { it.isNotEmpty() }.toSet())
    }
}
