package io.zaltabex.platform

import io.zaltabex.platform.cloud.storage.BlobInfoWrapper
import java.io.File

/** The app's cache folder under the user's home, read at each use. */
val cacheDir: PlatformFile
    get() = PlatformFile(File(System.getProperty("user.home"), ".zaltabex/cache"))

/** Where a project's asset is cached: cacheDir/projects/userId/projectId/assets/<blob name>. */
fun getAssetCacheFileFor(userId: String, projectId: String, blob: BlobInfoWrapper): PlatformFile =
    cacheDir.resolve("projects").resolve(userId).resolve(projectId).resolve("assets").resolve(blob.name)

/** Lower case, with every character other than a-z, 0-9, '_' and '.' turned into '_'. */
fun normalizeAssetFileName(name: String): String =
    name.lowercase().map { if (it in 'a'..'z' || it in '0'..'9' || it == '_' || it == '.') it else '_' }
        .joinToString("")
