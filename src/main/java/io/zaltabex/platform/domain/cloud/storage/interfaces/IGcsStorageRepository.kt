package io.zaltabex.platform.domain.cloud.storage.interfaces

import io.zaltabex.platform.cloud.storage.BlobInfoWrapper
import io.zaltabex.platform.cloud.storage.ListResult
import io.zaltabex.platform.cloud.storage.Location

/**
 * Repository over a cloud storage bucket; every call suspends, so callers must run inside a
 * coroutine.
 */
interface IGcsStorageRepository {
    suspend fun listAll(location: Location): ListResult
    suspend fun get(location: Location): BlobInfoWrapper
    /**
     * Metadata and contentType are optional and default to null when omitted.
     */
    suspend fun upload(location: Location, blobInfo: BlobInfoWrapper, metadata: Map<String, String>? = null, contentType: String? = null): BlobInfoWrapper
    suspend fun delete(location: Location)
}
