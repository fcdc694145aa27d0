package io.zaltabex.platform.data.cloud.storage.source.local

import io.zaltabex.platform.PlatformFile
import io.zaltabex.platform.cacheDir

internal fun prepareAssetDir(userId: String, projectId: String): PlatformFile {
    // Layout is cacheDir/projects/userId/projectId/assets.
    val projectsDir = cacheDir.resolve("projects")
    // userId and projectId become path segments exactly as given.
    val assetsDir = projectsDir.resolve(userId)
        .resolve(projectId)
        .resolve("assets")

    // The result of mkdirs is ignored, so an existing directory is fine.
    assetsDir.mkdirs()

    // The folder is returned even if mkdirs failed; a write into it then shows the failure.
    return assetsDir
}
