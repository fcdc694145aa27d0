package io.zaltabex.platform.data.cloud.storage.repository

import io.zaltabex.platform.cloud.storage.BlobInfoWrapper
import io.zaltabex.platform.cloud.storage.Location
import io.zaltabex.platform.data.cloud.storage.source.local.AssetLocalDataSource
import io.zaltabex.platform.domain.cloud.storage.interfaces.IAssetSyncRepository
import io.zaltabex.platform.domain.cloud.storage.interfaces.IGcsStorageRepository

class AssetSyncRepositoryImpl(
    private val gcsStorageRepository: IGcsStorageRepository = GcsStorageRepositoryImpl(),
    private val assetLocalDataSource: AssetLocalDataSource = AssetLocalDataSource(),
) : IAssetSyncRepository {

    /** Downloads and caches each listed asset that is not cached yet; cached ones are left alone. */
    override suspend fun syncFilesLocally(userId: String, projectId: String, assetFiles: List<BlobInfoWrapper>) {
        // Whether an asset is cached is checked by file name only. A cached file with other
        // content is kept as it is, not replaced.
        assetFiles.filterNot { assetLocalDataSource.isAssetExistLocally(userId, projectId, it) }.forEach { asset ->
            val downloaded = gcsStorageRepository.get(Location(asset.id.bucket, asset.id.name))
            // A blob without contentBytes writes nothing here.
            assetLocalDataSource.saveAsset(userId, projectId, downloaded)
        }
    }
}
