package io.zaltabex.platform.update

import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsChannel
import io.ktor.utils.io.readAvailable
import java.io.File
import java.nio.file.Files
import kotlin.system.exitProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

fun currentDesktopOs(): DesktopOs {
    val name = System.getProperty("os.name").lowercase()
    return when {
        name.contains("mac") || name.contains("darwin") -> DesktopOs.MAC
        // "mac" and "darwin" are tested first because "darwin" also contains "win".
        name.contains("win") -> DesktopOs.WINDOWS
        name.contains("linux") -> DesktopOs.LINUX
        else -> DesktopOs.UNKNOWN
    }
}

/**
 * Downloads the manifest's macOS .app zip, extracts it, and replaces the running .app bundle
 * via a small restart script. The app quits and relaunches.
 *
 * @throws IllegalStateException when there is no macOS artifact or the bundle location can't be determined.
 */
suspend fun installUpdate(manifest: UpdateManifest) {
    val artifact = manifest.mac ?: error("No macOS artifact in the update manifest")
    val currentAppBundle = resolveInstalledAppBundle()
        ?: error("Could not determine where the app is installed")
    val pid = ProcessHandle.current().pid()

    // Download the zip to a temp file.
    val workDir = Files.createTempDirectory("zaltabex_update").toFile()
    val zipFile = File(workDir, "update.zip")
    downloadTo(artifact.url, zipFile)

    // Extract with ditto.
    val extractDir = File(workDir, "extracted").apply { mkdirs() }
    extractWithDitto(zipFile, extractDir)
    // If the zip holds no top-level .app, the extraction folder itself is used as the bundle.
    val newAppBundle = extractDir.listFiles { f -> f.isDirectory && f.name.endsWith(".app") }?.firstOrNull()
        ?: extractDir

    // Restart script — swaps in the update and relaunches. Runs outside the JVM.
    launchReplaceScript(pid, currentAppBundle, newAppBundle)
    // The script waits for this pid to exit, so the bundle is only swapped after the JVM is gone.
    exitProcess(0)
}

private fun resolveInstalledAppBundle(): File? {
    val cmd = ProcessHandle.current().info().command().orElse(null) ?: return null
    val launcher = File(cmd)
    if (!launcher.exists()) return null
    // Walk up from the launcher executable until a *.app directory is found.
    return generateSequence(launcher) { it.parentFile }
        .firstOrNull { it.name.endsWith(".app") }
}

private fun extractWithDitto(zipFile: File, destDir: File) {
    val process = ProcessBuilder("ditto", "-x", "-k", zipFile.absolutePath, destDir.absolutePath)
        .redirectErrorStream(true)
        .start()
    // Output is read before waitFor so a full pipe cannot block ditto.
    val output = process.inputStream.bufferedReader().readText()
    val exit = process.waitFor()
    if (exit != 0) error("ditto extraction failed (exit $exit): $output")
}

private suspend fun downloadTo(url: String, destFile: File) {
    withContext(Dispatchers.IO) {
        val response = updateHttpClient.get(url)
        val channel = response.bodyAsChannel()
        destFile.outputStream().use { out ->
            val buf = ByteArray(DEFAULT_BUFFER_SIZE)
            while (!channel.isClosedForRead) {
                val n = channel.readAvailable(buf, 0, buf.size)
                if (n == -1) break
                out.write(buf, 0, n)
            }
        }
    }
}

// Wraps a value in single quotes so the shell treats it literally.
private fun shellQuote(value: String): String = "'" + value.replace("'", "'\\''") + "'"

// Writes a shell script that waits for `pid` to exit (killing it after about 10 seconds),
// swaps the bundle, and relaunches.
private fun launchReplaceScript(pid: Long, currentAppBundle: File, newAppBundle: File) {
    val script = File.createTempFile("zaltabex_update", ".sh")
    val backup = "${currentAppBundle.absolutePath}.bak"
    script.writeText(buildString {
        appendLine("#!/bin/sh")
        appendLine("i=0")
        appendLine("while kill -0 $pid 2>/dev/null; do")
        appendLine("  i=\$((i+1))")
        // 20 checks at 0.5 s each give the app about 10 seconds to exit before it is force-killed.
        appendLine("  if [ \$i -ge 20 ]; then kill -9 $pid 2>/dev/null; break; fi")
        appendLine("  sleep 0.5")
        appendLine("done")
        // A leftover backup is removed first, because mv onto an existing directory would move the
        // bundle inside it.
        appendLine("rm -rf ${shellQuote(backup)}")
        appendLine("mv ${shellQuote(currentAppBundle.absolutePath)} ${shellQuote(backup)} 2>/dev/null")
        appendLine("mv ${shellQuote(newAppBundle.absolutePath)} ${shellQuote(currentAppBundle.absolutePath)}")
        appendLine("rm -rf ${shellQuote(backup)}")
        appendLine("open ${shellQuote(currentAppBundle.absolutePath)}")
        // $0 is not a Kotlin template, so the script deletes its own file after relaunching.
        appendLine("rm -- \"$0\"")
    })
    script.setExecutable(true)
    // Output is discarded so the script never blocks writing to a pipe nobody reads.
    ProcessBuilder("/bin/sh", script.absolutePath)
        .redirectOutput(ProcessBuilder.Redirect.DISCARD)
        .redirectError(ProcessBuilder.Redirect.DISCARD)
        .start()
}
