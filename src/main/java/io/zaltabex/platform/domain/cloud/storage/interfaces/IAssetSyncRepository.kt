package io.zaltabex.platform.domain.cloud.storage.interfaces

import io.zaltabex.platform.cloud.storage.BlobInfoWrapper

/**
 * Mirrors a project's listed asset blobs onto local storage for one user.
 */
interface IAssetSyncRepository {
    suspend fun syncFilesLocally(userId: String, projectId: String, assetFiles: List<BlobInfoWrapper>)
}
