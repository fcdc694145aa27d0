package io.zaltabex.platform.wrapper

import io.zaltabex.platform.cacheDir
import io.zaltabex.platform.PlatformFile
import io.zaltabex.platform.update.DesktopOs
import io.zaltabex.platform.update.currentDesktopOs

import java.nio.file.Files

import kotlinx.coroutines.CoroutineDispatcher

internal suspend fun downloadAndExtractToHome(
    jdk: DownloadableJdk,
    dispatcher: CoroutineDispatcher,
    tarExtractor: TarExtractor,
): String? {
    // The archive goes to a temporary file that the finally block deletes, whether or not download
    // and extraction succeed.
    val tempFile = Files.createTempFile(null, null).toFile()
    try {
        JdkDownloader.download(tempFile, jdk, dispatcher)

        val jdkDir = cacheDir.resolve("jdk")
        val jdkVersionDir = jdkDir.resolve(jdk.jdkDirName)

        if (!jdkDir.exists()) {
            jdkDir.mkdirs()
        }
        // A previous extraction of the same version is removed first, so its files never mix with
        // the new ones.
        if (jdkVersionDir.exists()) {
            jdkVersionDir.deleteRecursively()
        }

        // The result is the Java home found inside the extracted tree. On an unknown OS it is
        // null, after the download has already run.
        return when(currentDesktopOs()) {
            DesktopOs.WINDOWS -> {
                ZipWrapper().unzip(PlatformFile(tempFile), jdkVersionDir)
                JdkDownloader.tryToFindJavaHomeDir(jdkVersionDir.toFile())
            }
            DesktopOs.LINUX, DesktopOs.MAC -> {
                tarExtractor.extractTarGz(PlatformFile(tempFile), jdkVersionDir)
                JdkDownloader.tryToFindJavaHomeDir(jdkVersionDir.toFile())
            }
            DesktopOs.UNKNOWN -> null
        }
    } finally {
        tempFile.delete()
    }
}
