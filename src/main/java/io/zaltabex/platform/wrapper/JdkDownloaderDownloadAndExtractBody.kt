package io.zaltabex.platform.wrapper

import io.zaltabex.platform.CurrentOs
import io.zaltabex.platform.cacheDir
import io.zaltabex.platform.currentOs
import io.zaltabex.platform.PlatformFile

import java.nio.file.Files

import kotlinx.coroutines.CoroutineDispatcher

internal suspend fun downloadAndExtractToHome(
    jdk: DownloadableJdk,
    dispatcher: CoroutineDispatcher,
    tarExtractor: TarExtractor,
): String? {
    val tempFile = Files.createTempFile(null, null).toFile()

    JdkDownloader.download(tempFile, jdk, dispatcher)

    val jdkDir = cacheDir.resolve("jdk")
    val jdkVersionDirName = jdk.getJdkDirName()
    val jdkVersionDir = jdkDir.resolve(jdkVersionDirName)

    if (!jdkDir.exists()) {
        jdkDir.mkdirs()
    }
    if (jdkVersionDir.exists()) {
        jdkVersionDir.deleteRecursively()
    }

    return when(currentOs) {
        CurrentOs.Windows -> {
            val destDir = jdkVersionDir
            ZipWrapper() .unzip(PlatformFile(tempFile), destDir)
            JdkDownloader.tryToFindJavaHomeDir(destDir.toFile())
        }
        CurrentOs.Linux -> {
            val destDir = jdkVersionDir
            tarExtractor.extractTarGz(PlatformFile(tempFile), destDir)
            JdkDownloader.tryToFindJavaHomeDir(destDir.toFile())
        }
        CurrentOs.Mac -> {
            val destDir = jdkVersionDir
            tarExtractor.extractTarGz(PlatformFile(tempFile), destDir)
            JdkDownloader.tryToFindJavaHomeDir(destDir.toFile())
        }
        CurrentOs.Other -> null
    }
}
