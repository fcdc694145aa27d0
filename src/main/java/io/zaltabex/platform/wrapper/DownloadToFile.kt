package io.zaltabex.platform.wrapper

import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsChannel
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.readAvailable

import java.io.File

import okio.BufferedSink
import okio.buffer
import okio.sink

internal suspend fun downloadToFile(
    item: DownloadableJdk,
    destFile: File
) {
    val url = JdkDownloader.resolveActualDownloadUrl(item)

    val httpResponse = JdkDownloader.httpClient.get(url)
    val channel: ByteReadChannel = httpResponse.bodyAsChannel()

    val sink: BufferedSink = destFile.sink().buffer()
    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
    try {
        while (!channel.isClosedForRead) {
            val size = channel.readAvailable(buffer, 0, buffer.size)
            // -1 means the channel closed between the check and the read.
            if (size == -1) break
            sink.buffer.write(buffer, 0, size)
            // Each chunk is pushed to the file at once, so no more than one buffer of data is held
            // in memory.
            sink.emit()
        }
        sink.flush()
    } finally {
        // The sink is closed even on failure; a partly written file stays at destFile.
        sink.close()
    }
}
