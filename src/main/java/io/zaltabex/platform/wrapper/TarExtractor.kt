package io.zaltabex.platform.wrapper

import io.ktor.client.request.prepareGet
import io.ktor.client.statement.bodyAsChannel
import io.ktor.utils.io.jvm.javaio.toInputStream
import io.zaltabex.platform.PlatformFile
import java.io.File
import java.io.InputStream
import java.nio.file.Files
import java.nio.file.Paths
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream

/** Extracts .tar.gz archives, keeping each file's executable bit and symbolic links. */
class TarExtractor {

    /** Extracts the archive at url into destDir while it downloads, without saving it first. */
    suspend fun downloadAndExtract(url: String, bufferSize: Int, destDir: File) {
        // execute keeps the response open only until this block ends, so extraction must finish
        // inside it.
        JdkDownloader.httpClient.prepareGet(url).execute { response ->
            withContext(Dispatchers.IO) {
                // Reading the stream blocks, so it runs on the IO dispatcher.
                extract(response.bodyAsChannel().toInputStream().buffered(bufferSize), destDir)
            }
        }
    }

    fun extractTarGz(file: PlatformFile, destDir: PlatformFile) {
        extract(file.toFile().inputStream().buffered(), destDir.toFile())
    }

    private fun extract(input: InputStream, destDir: File) {
        // Closing the tar stream also closes the gzip stream and the input under it.
        TarArchiveInputStream(GzipCompressorInputStream(input)).use { tar ->
            while (true) {
                val entry = tar.nextEntry ?: break
                val target = File(destDir, entry.name)
                if (entry.isDirectory) {
                    target.mkdirs()
                    continue
                }
                // Archives may list a file before its folder, or not list the folder at all.
                target.parentFile.mkdirs()
                if (entry.isSymbolicLink) {
                    // The link target is stored as written, so a relative target resolves against
                    // the link's own folder. This throws if the target path already exists.
                    Files.createSymbolicLink(target.toPath(), Paths.get(entry.linkName))
                } else {
                    // The tar stream yields only the current entry's bytes, so copyTo stops at the
                    // entry's end.
                    target.outputStream().use { tar.copyTo(it) }
                    // 0b001_001_001 holds the execute bits of owner, group and others (octal
                    // 0111). If any one is set, the file becomes executable for everyone.
                    if (entry.mode and 0b001_001_001 != 0) target.setExecutable(true, false)
                }
            }
        }
    }
}
