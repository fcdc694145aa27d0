package io.zaltabex.platform.file

import io.zaltabex.logger.DBLogger
import java.io.File
import java.nio.file.Files

@Suppress("LoggingSimilarMessage")
internal fun saveTextFileToDownloads(fileName: String, content: String): String? {
    // Any failure, including temp directory creation, is logged and returns null instead of
    // throwing.
    return try {
        // Fall back to a fresh temp directory when ~/Downloads is missing
        val downloadDir = File(System.getProperty("user.home") + "/Downloads").takeIf { it.exists() && it.isDirectory }
            ?: Files.createTempDirectory(null).toFile()
        val file = File(downloadDir, fileName)
        // Overwrites any existing file of the same name in that directory.
        file.writeText(content)
        file.absolutePath
    } catch (e: Exception) {
        DBLogger.w(e) { "Failed to save text file $fileName" }
        null
    }
}
