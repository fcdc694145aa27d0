package io.zaltabex.platform.wrapper

import io.zaltabex.logger.DBLogger
import io.zaltabex.platform.http.KtorClientFactory
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal object JdkDownloader {

    /**
     * One client serves both URL resolution and direct downloads.
     */
    internal val httpClient: HttpClient = KtorClientFactory.createWithTimeout()

    /**
     * Downloads and extracts the specified JDK.
     * Optionally, it attempts to locate the extracted JDK's home directory ("bin/java").
     *
     * @param downloadableJdk The JDK to download, defaults to OpenJdk 21.
     * @param tarExtractor The extractor tool to use.
     * @param dispatcher The coroutine dispatcher for running I/O operations.
     * @return The absolute path of the extracted JDK directory, or an empty string if not found.
     */
    suspend fun downloadAndExtract(
        downloadableJdk: DownloadableJdk = DownloadableJdk.OpenJdk21,
        tarExtractor: TarExtractor = TarExtractor(),
        dispatcher: CoroutineDispatcher = Dispatchers.Default
    ): String = withContext(dispatcher) {
        // 1. create a fresh temporary directory to hold the download
        val tempDownloadDir = createTmpDirToDownload()

        // 2. resolve the actual JDK download URL based on the type and OS
        val actualUrl = resolveActualDownloadUrl(downloadableJdk)

        // 3. download and extract using the tarExtractor
        tarExtractor.downloadAndExtract(
            url = actualUrl,
            bufferSize = 16 * 1024,
            destDir = tempDownloadDir
        )

        // 4. find the extracted folder whose bin holds java
        val destPath = tryToFindJavaHomeDir(tempDownloadDir)
        DBLogger.v("JDK extracted and located at: $destPath")

        // Callers get an empty string, not null, when no java home was found.
        destPath ?: ""
    }

    /**
     * Downloads the specified JDK file to the given destination file.
     * This method does NOT extract the archive.
     *
     * @param destFile The file where the downloaded archive will be saved.
     * @param downloadableJdk The JDK to download, defaults to OpenJdk 21.
     * @param dispatcher The coroutine dispatcher for running I/O operations.
     */
    suspend fun download(
        destFile: File,
        downloadableJdk: DownloadableJdk = DownloadableJdk.OpenJdk21,
        dispatcher: CoroutineDispatcher = Dispatchers.Default
    ) = withContext(dispatcher) {
        val actualDownloadUrl = resolveActualDownloadUrl(downloadableJdk)
        DBLogger.i("downloading jdk file from $actualDownloadUrl")

        val res = httpClient.get(actualDownloadUrl)
        // The whole archive is held in memory before writing, and writeBytes replaces any existing
        // content of destFile.
        destFile.writeBytes(res.body())

        DBLogger.i("finished downloading jdk file")
    }

    /**
     * Tries to find the "bin" directory containing the "java" executable
     * by traversing the directory tree starting from the given root.
     *
     * @param targetDir The root directory from which to start searching.
     * @return The absolute path of the parent directory of the found "bin"
     * directory, or `null` if not found.
     */
    internal fun tryToFindJavaHomeDir(targetDir: File): String? {
        val parentDirectories = mutableListOf<File>()
        fun traverse(currentDir: File) {
            // listFiles returns null for an unreadable directory, so that directory is skipped
            // instead of failing the whole search.
            currentDir.listFiles()?.forEach { file ->
                if (file.isDirectory) {
                    if (file.name.equals("bin", ignoreCase = true)) {
                        val javaFile = File(file, "java")
                        val javaFileWindows = File(file, "java.exe")
                        // Checking java.exe as well lets the same search work on a Windows
                        // extraction.
                        if (javaFile.exists() || javaFileWindows.exists()) {
                            val parentDir = file.parentFile
                            parentDir?.let {
                                parentDirectories.add(it)
                            } ?: DBLogger.i("Found 'bin' directory with 'java' file but no parent: ${file.absolutePath}\n")
                        }
                    }
                    // Recursion also enters a matched bin directory, so deeper matches are still
                    // collected.
                    traverse(file)
                }
            }
        }

        traverse(targetDir)
        // The first match in traversal order wins. listFiles gives no ordering guarantee, so with
        // several JDKs under the root the choice is not fixed. The result is null when nothing
        // matched.
        return if (parentDirectories.isNotEmpty()) parentDirectories[0].absolutePath else null
    }

    internal suspend fun resolveActualDownloadUrl(downloadableJdk: DownloadableJdk) = when (downloadableJdk) {
        is DownloadableJdk.OpenJdk21 -> {
            // Matching is by substring on the lowercased name, so values such as "Mac OS X" or
            // "Windows 11" still resolve.
            val os = System.getProperty("os.name").lowercase()
            val osName = when {
                os.contains("windows") -> "windows"
                os.contains("mac") || os.contains("darwin") -> "mac"
                os.contains("linux") -> "linux"
                else -> throw UnsupportedOperationException("Unsupported Operating System: $os")
            }

            val arch = System.getProperty("os.arch").lowercase()
            // Adoptium uses "x64" for 64-bit Intel/AMD
            val osArch = when {
                // Both common spellings of 64-bit Intel/AMD map to one value.
                arch == "amd64" || arch == "x86_64" -> "x64"
                arch == "aarch64" -> "aarch64"
                else -> throw UnsupportedOperationException("Unsupported CPU Architecture: $arch")
            }

            val apiUrl = "https://api.adoptium.net/v3/assets/latest/21/hotspot?image_type=jdk&os=$osName&architecture=$osArch"

            val response = httpClient.get(apiUrl)
            val assets = response.body<List<AdoptiumAsset>>()

            // Only the first asset is used. An empty list or a missing link raises
            // IllegalStateException.
            assets.firstOrNull()?.binary?.pkg?.link
                ?: error("Could not resolve a JDK 21 download link for os=$osName, arch=$osArch")
        }
    }
}
