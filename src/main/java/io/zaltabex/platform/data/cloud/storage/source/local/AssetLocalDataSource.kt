package io.zaltabex.platform.data.cloud.storage.source.local

import io.zaltabex.di.ServiceLocator
import io.zaltabex.platform.cloud.storage.BlobIdWrapper
import io.zaltabex.platform.cloud.storage.BlobInfoWrapper
import io.zaltabex.platform.getAssetCacheFileFor
import io.zaltabex.platform.normalizeAssetFileName
import io.github.vinceglb.filekit.core.PlatformFile
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AssetLocalDataSource(
    private val ioDispatcher: CoroutineDispatcher = ServiceLocator.getOrPutWithKey<CoroutineDispatcher>("DispatcherIO") { Dispatchers.Default }
) {
    fun isAssetExistLocally(userId: String, projectId: String, blobInfoWrapper: BlobInfoWrapper): Boolean {
        val assetCacheFile = getAssetCacheFileFor(userId, projectId, blobInfoWrapper)
        return assetCacheFile.exists()
    }

    suspend fun saveAsset(userId: String, projectId: String, blobInfoWrapper: BlobInfoWrapper) {
        // When contentBytes is null nothing is written and no directory is created, so a
        // metadata-only blob leaves the cache unchanged.
        blobInfoWrapper.contentBytes?.let { content ->
            withContext(ioDispatcher) {
                // The directory is created before the write so the file's parent folders exist.
                prepareAssetDir(userId, projectId)
                val outputFile = getAssetCacheFileFor(userId, projectId, blobInfoWrapper)
                outputFile.writeBytes(content)
            }
        }
    }

    suspend fun saveAssetLocally(userId: String, projectId: String, file: PlatformFile): BlobInfoWrapper {
        return withContext(ioDispatcher) {
            prepareAssetDir(userId, projectId)
            // No bytes are copied here; size stays 0 and contentBytes null, so the result only
            // describes the file under the "local" bucket with a normalized name.
            BlobInfoWrapper(
                id = BlobIdWrapper(
                    bucket = "local",
                    name = "$userId/$projectId/asset/${normalizeAssetFileName(file.name)}",
                    generation = null
                ),
                name = normalizeAssetFileName(file.name),
                ref = "$userId/$projectId/asset",
                url = "",
                contentType = null,
                size = 0L,
                contentBytes = null,
                timeCreated = Clock.System.now(),
                updated = Clock.System.now(),
            )
        }
    }

    // Removing a file that is not cached has no effect, so this can be called repeatedly.
    suspend fun deleteAsset(userId: String, projectId: String, blobInfoWrapper: BlobInfoWrapper) {
        withContext(ioDispatcher) {
            val outputFile = getAssetCacheFileFor(userId, projectId, blobInfoWrapper)
            outputFile.delete()
        }
    }
}
