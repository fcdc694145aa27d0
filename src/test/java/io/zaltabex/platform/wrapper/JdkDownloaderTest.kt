package io.zaltabex.platform.wrapper

import io.zaltabex.stubs.AdoptiumStandIn
import io.zaltabex.stubs.StandInEngine
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class JdkDownloaderTest {
    @TempDir
    lateinit var tmp: Path

    /**
     * The modes 0b111_101_101 and 0b110_100_100 are octal 755 and 644, so bin/java must come out
     * executable.
     */
    private val archive = tarGz(
        "jdk-21.0.5+11/bin/java" to ("#!/bin/sh\n" to 0b111_101_101),
        "jdk-21.0.5+11/release" to ("JAVA_VERSION=\"21.0.5\"\n" to 0b110_100_100),
    )

    @BeforeEach
    fun setUp() {
        StandInEngine.install()
        AdoptiumStandIn.clear()
        // Both architectures are registered, so the lookup matches on either kind of Linux
        // machine.
        AdoptiumStandIn.register("linux", "x64", archive)
        AdoptiumStandIn.register("linux", "aarch64", archive)
    }

    @Test
    fun `downloadAndExtract gives a valid home with an executable java`() = runBlocking {
        val home = JdkDownloader.downloadAndExtract()

        assertTrue(JdkChecker.isValidJavaHome(home), home)
        assertTrue(File(home, "bin/java").canExecute())
    }

    @Test
    fun `downloadAndExtractToHome extracts into the cache folder`() = runBlocking {
        // Points the home folder at tmp, so the cache path checked below lies inside it.
        System.setProperty("user.home", tmp.toString())
        // Comparing the .tmp files in the temp folder before and after shows whether the
        // downloaded archive was deleted.
        val tempFiles = { File(System.getProperty("java.io.tmpdir")).list()!!.filter { it.endsWith(".tmp") }.toSet() }
        val before = tempFiles()

        val home = downloadAndExtractToHome(DownloadableJdk.OpenJdk21, Dispatchers.IO, TarExtractor())

        // The cache folder for openjdk-21 plus the archive's top folder, jdk-21.0.5+11.
        assertEquals(tmp.resolve(".zaltabex/cache/jdk/openjdk-21/jdk-21.0.5+11").toString(), home)
        assertTrue(JdkChecker.isValidJavaHome(home!!))
        assertEquals(emptySet<String>(), tempFiles() - before, "the downloaded archive is left behind")
    }

    @Test
    fun `download and downloadToFile write the package's bytes`() = runBlocking {
        val first = tmp.resolve("first.tar.gz").toFile()
        val second = tmp.resolve("second.tar.gz").toFile()

        JdkDownloader.download(first)
        downloadToFile(DownloadableJdk.OpenJdk21, second)

        assertArrayEquals(archive, first.readBytes())
        assertArrayEquals(archive, second.readBytes())
    }

    @Test
    fun `without a package for this machine the link can't be resolved`() {
        AdoptiumStandIn.clear()
        // With nothing registered, the release query answers an empty list, which the downloader
        // reports as a link it cannot resolve.
        val error = assertThrows<IllegalStateException> { runBlocking { JdkDownloader.downloadAndExtract() } }
        assertTrue(error.message!!.startsWith("Could not resolve a JDK 21 download link"), error.message)
    }

    @Test
    fun `isValidJavaHome needs bin-java and a release of 21 or newer`() {
        fun home(name: String, withJava: Boolean, version: String?): String {
            val dir = tmp.resolve(name).toFile()
            if (withJava) File(dir, "bin/java").apply { parentFile.mkdirs() }.writeText("")
            dir.mkdirs()
            if (version != null) File(dir, "release").writeText("JAVA_VERSION=\"$version\"\n")
            return dir.path
        }
        assertFalse(JdkChecker.isValidJavaHome(tmp.resolve("missing").toString()))
        assertFalse(JdkChecker.isValidJavaHome(home("no-java", withJava = false, version = "21.0.5")))
        // Release versions 17 and 1.8 are both rejected: the version must be 21 or newer.
        assertFalse(JdkChecker.isValidJavaHome(home("jdk17", withJava = true, version = "17.0.9")))
        assertFalse(JdkChecker.isValidJavaHome(home("jdk8", withJava = true, version = "1.8.0_392")))
        assertTrue(JdkChecker.isValidJavaHome(home("jdk21", withJava = true, version = "21.0.2")))
    }

    private fun tarGz(vararg files: Pair<String, Pair<String, Int>>): ByteArray {
        val bytes = ByteArrayOutputStream()
        // use closes the tar and gzip streams, which writes the gzip trailer before the bytes are
        // read out below.
        TarArchiveOutputStream(GzipCompressorOutputStream(bytes)).use { tar ->
            for ((name, file) in files) {
                val content = file.first.toByteArray()
                // The size goes into the entry's header before the content, and the tar stream
                // refuses more bytes than that size.
                tar.putArchiveEntry(TarArchiveEntry(name).apply { size = content.size.toLong(); mode = file.second })
                tar.write(content)
                tar.closeArchiveEntry()
            }
        }
        return bytes.toByteArray()
    }
}
