package io.zaltabex.platform.data.cloud.storage.source.remote

import de.jensklingenberg.ktorfit.http.DELETE
import de.jensklingenberg.ktorfit.http.GET
import de.jensklingenberg.ktorfit.http.Header
import de.jensklingenberg.ktorfit.http.Url
import io.zaltabex.platform.domain.cloud.storage.model.GcsListResponse
import io.zaltabex.platform.domain.cloud.storage.model.GcsObjectMetadataResponse
import io.ktor.client.statement.HttpResponse

/**
 * Ktorfit remote data source for Google Cloud Storage objects.
 */
interface GcsRemoteDataSource {

    @GET
    suspend fun listObjects(
        @Url url: String,
        @Header("Authorization")
        authorization: String,
    ): GcsListResponse

    @GET
    suspend fun getObjectMetadata(
        @Url url: String,
        @Header("Authorization")
        authorization: String,
    ): GcsObjectMetadataResponse

    /**
     * Returns the raw HttpResponse so the caller reads the object body and status itself, with no
     * converter applied.
     */
    @GET
    suspend fun downloadObject(
        @Url url: String,
        @Header("Authorization")
        authorization: String,
    ): HttpResponse

    /**
     * The raw response is returned because a delete carries no body worth decoding; callers check
     * the status.
     */
    @DELETE
    suspend fun deleteObject(
        @Url url: String,
        @Header("Authorization")
        authorization: String,
    ): HttpResponse
}
