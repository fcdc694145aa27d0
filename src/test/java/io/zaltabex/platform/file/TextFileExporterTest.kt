package io.zaltabex.platform.file

import java.io.File
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class TextFileExporterTest {
    @TempDir
    lateinit var home: Path

    @Test
    fun `the file lands in Downloads when the home has one`() {
        val downloads = home.resolve("Downloads").toFile().apply { mkdirs() }
        // Downloads is created before saving, since only an existing Downloads folder is used.
        System.setProperty("user.home", home.toString())

        val path = saveTextFileToDownloads("notes.txt", "hello")

        assertEquals(File(downloads, "notes.txt").absolutePath, path)
        assertEquals("hello", File(path!!).readText())
    }

    @Test
    fun `without Downloads the file lands in a fresh temporary folder`() {
        System.setProperty("user.home", home.toString())

        val file = File(saveTextFileToDownloads("notes.txt", "hello")!!)

        assertEquals("hello", file.readText())
        // The fallback folder holds only this file and lies outside home, so it was made fresh for
        // the save.
        assertFalse(file.startsWith(home.toFile()))
        assertEquals(listOf("notes.txt"), file.parentFile.list()!!.toList())
    }
}
