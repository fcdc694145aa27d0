package io.zaltabex.platform.data.cloud.storage.repository

import de.jensklingenberg.ktorfit.Ktorfit
import io.zaltabex.di.ServiceLocator
import io.zaltabex.logger.DBLogger
import io.zaltabex.platform.cloud.ErrorDetail
import io.zaltabex.platform.cloud.ErrorResponse
import io.zaltabex.platform.cloud.storage.BlobIdWrapper
import io.zaltabex.platform.cloud.storage.BlobInfoWrapper
import io.zaltabex.platform.cloud.storage.ListResult
import io.zaltabex.platform.cloud.storage.Location
import io.zaltabex.platform.cloud.storage.createServiceAccountTokenProvider
import io.zaltabex.platform.data.cloud.storage.UploadMetadata
import io.zaltabex.platform.data.cloud.storage.source.remote.GcsRemoteDataSource
import io.zaltabex.platform.data.cloud.storage.source.remote._GcsRemoteDataSourceProvider
import io.zaltabex.platform.domain.cloud.storage.interfaces.IGcsStorageRepository
import io.zaltabex.platform.domain.cloud.storage.model.GcsObjectMetadataResponse
import io.zaltabex.platform.domain.cloud.storage.model.GcsUploadResponse
import io.zaltabex.platform.http.KtorClientFactory
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.readRawBytes
import io.ktor.http.URLBuilder
import io.ktor.http.URLProtocol
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlin.time.Instant

class GcsStorageRepositoryImpl(
    private val httpClient: HttpClient = KtorClientFactory.create(),
    private val ioDispatcher: CoroutineDispatcher =
        ServiceLocator.getOrPutWithKey<CoroutineDispatcher>("DispatcherIO") { Dispatchers.Default },
    private val serviceAccountTokenProvider: (suspend () -> String?)? =
        createServiceAccountTokenProvider(),
) : IGcsStorageRepository {

    private val gcsHost = "storage.googleapis.com"
    // Built lazily so the Ktorfit instance is created only on first use, sharing the injected
    // HttpClient.
    private val gcsRemote: GcsRemoteDataSource by lazy {
        Ktorfit.Builder()
            .baseUrl("https://$gcsHost/")
            .httpClient(httpClient)
            .build()
            .create<GcsRemoteDataSource>(_GcsRemoteDataSourceProvider())
    }

    // Every request needs this header value; without a provider or when it yields null, the call
    // fails before any request is sent.
    private suspend fun bearerToken(): String {
        val token = serviceAccountTokenProvider?.invoke()
        if (token != null) return "Bearer $token"
        throw Exception("Service account credentials not configured")
    }

    private fun buildListUrl(location: Location, pageToken: String? = null): String {
        return URLBuilder().apply {
            protocol = URLProtocol.HTTPS
            host = gcsHost
            pathSegments = listOf("storage", "v1", "b", location.bucket, "o")
            // A root location sends an empty prefix so the whole bucket is listed; with delimiter
            // "/" only one level is returned, deeper names coming back as prefixes.
            parameters.append("prefix", if (location.isRoot()) "" else location.path)
            parameters.append("delimiter", "/")
            if (pageToken != null) parameters.append("pageToken", pageToken)
        }.build().toString()
    }

    private fun buildObjectUrl(location: Location, altMedia: Boolean = false): String {
        return URLBuilder().apply {
            protocol = URLProtocol.HTTPS
            host = gcsHost
            // The object path is one path segment, so URLBuilder percent-encodes its slashes, e.g.
            // "a/b.txt" becomes "a%2Fb.txt" as the object name requires.
            pathSegments = listOf("storage", "v1", "b", location.bucket, "o", location.path)
            if (altMedia) parameters.append("alt", "media")
        }.build().toString()
    }

    private fun buildUploadUrl(location: Location): String {
        return URLBuilder().apply {
            protocol = URLProtocol.HTTPS
            host = gcsHost
            pathSegments =
                listOf("upload", "storage", "v1", "b", location.bucket, "o")
            // Multipart upload sends metadata and content in one request.
            parameters.append("uploadType", "multipart")
        }.build().toString()
    }

    override suspend fun listAll(location: Location): ListResult {
        val prefixes = mutableListOf<String>()
        val items = mutableListOf<BlobInfoWrapper>()
        listAllHelper(location, prefixes, items)
        return ListResult(prefixes, items)
    }

    private suspend fun listAllHelper(
        location: Location,
        prefixes: MutableList<String>,
        items: MutableList<BlobInfoWrapper>,
        pageToken: String? = null,
    ) {
        withContext<Unit>(ioDispatcher) {
            val response = gcsRemote.listObjects(buildListUrl(location, pageToken), bearerToken())
            response.error?.let {
                throw Exception("code: ${it.code}, message: ${it.message}")
            }
            response.prefixes?.forEach { prefixes.add(it) }
            response.items?.forEach { items.add(it.name.toBlobInfoWrapper(location.bucket)) }
            // Each further page is fetched by a recursive call that appends into the same lists,
            // so results accumulate across pages in response order; recursion depth grows with the
            // page count. A failed page fails the whole listing.
            response.nextPageToken?.let {
                listAllHelper(
                    location = location,
                    prefixes = prefixes,
                    items = items,
                    pageToken = it,
                )
            }
        }
    }

    private suspend fun getMetadata(location: Location): GcsObjectMetadataResponse =
        withContext(ioDispatcher) {
            val response = gcsRemote.getObjectMetadata(buildObjectUrl(location), bearerToken())
            response.error?.let {
                throw Exception("code: ${it.code}, message: ${it.message}")
            }
            response
        }

    override suspend fun get(location: Location): BlobInfoWrapper {
        // Metadata is read before the download so generation, size and timestamps come from a
        // separate request; a failure there throws before any content is fetched.
        val metadata = getMetadata(location)
        var result: BlobInfoWrapper? = null
        withContext(ioDispatcher) {
            val response =
                gcsRemote.downloadObject(buildObjectUrl(location, altMedia = true), bearerToken())
            // Any non-200 status leaves result null, which ends in the "No res" exception below.
            if (response.status.value != 200) return@withContext
            val bytes = response.readRawBytes()
            result =
                BlobInfoWrapper(
                    id =
                        BlobIdWrapper(
                            bucket = location.bucket,
                            name = location.path,
                            generation = metadata.generation?.toLong() ?: 0L,
                        ),
                    name = location.filename(),
                    ref = location.folderName(),
                    url = buildObjectUrl(location),
                    size = metadata.size?.toLong() ?: 0L,
                    contentBytes = bytes,
                    timeCreated = metadata.timeCreated?.let(Instant::parse),
                    updated = metadata.updated?.let(Instant::parse),
                )
        }
        return result ?: throw Exception("No res")
    }

    override suspend fun upload(
        location: Location,
        blobInfo: BlobInfoWrapper,
        metadata: Map<String, String>?,
        contentType: String?,
    ): BlobInfoWrapper {
        val bytes = blobInfo.contentBytes ?: throw Exception("No content")
        val mimeType = contentType ?: "application/octet-stream"
        var result: BlobInfoWrapper? = null
        withContext(ioDispatcher) {
            val token = bearerToken()
            val uploadUrl = buildUploadUrl(location)

            // Multipart/related body
            val boundary = "gcs_boundary"
            val metaJson =
                Json.encodeToString(
                    UploadMetadata.serializer(),
                    UploadMetadata(
                        name = location.path,
                        contentType = mimeType,
                        metadata = metadata,
                    ),
                )
            // The metadata part is JSON and the media part follows with its own Content-Type; the
            // body is raw bytes so binary content is appended unchanged rather than passed through
            // a string. The closing delimiter adds "--" after the boundary to end the multipart
            // body.
            val body =
                buildString {
                        append("--$boundary\r\n")
                        append("Content-Type: application/json; charset=utf-8\r\n\r\n")
                        append(metaJson)
                        append("\r\n--$boundary\r\n")
                        append("Content-Type: $mimeType\r\n\r\n")
                    }
                    .encodeToByteArray() + bytes + "\r\n--$boundary--".encodeToByteArray()

            val response =
                httpClient.post(uploadUrl) {
                    header("Authorization", token)
                    // The boundary in this header must match the one written in the body, or the
                    // parts cannot be split.
                    header("Content-Type", "multipart/related; boundary=$boundary")
                    setBody(body)
                }
            DBLogger.d { "[GCS] upload response ${response.status.value}" }
            val uploadResponse: GcsUploadResponse = response.body()

            // A 429 error is raised as RateLimitException so callers can tell rate limiting apart
            // from other failures.
            uploadResponse.error?.let { error ->
                if (error.code == 429)
                    throw RateLimitException(
                        "code: ${error.code}, message: ${error.message}"
                    )
                throw Exception(
                    "code: ${error.code}, message: ${error.message}"
                )
            }

            result =
                BlobInfoWrapper(
                    id =
                        BlobIdWrapper(
                            bucket = location.bucket,
                            name = location.path,
                            generation = uploadResponse.generation?.toLong() ?: 0L,
                        ),
                    name = location.filename(),
                    ref = location.folderName(),
                    url = uploadResponse.mediaLink ?: uploadUrl,
                    size = uploadResponse.size?.toLong() ?: 0L,
                    contentBytes = blobInfo.contentBytes,
                    timeCreated = uploadResponse.timeCreated?.let(Instant::parse),
                    updated = uploadResponse.updated?.let(Instant::parse),
                )
        }
        return result ?: throw Exception("No res")
    }

    override suspend fun delete(location: Location) {
        withContext(ioDispatcher) {
            val response = gcsRemote.deleteObject(buildObjectUrl(location), bearerToken())
            // Deletion succeeds only on 204; any other status carries the API's error object.
            if (response.status.value != 204) {
                val errorResponse: ErrorDetail = response.body<ErrorResponse>().error
                throw Exception("code: ${errorResponse.code}, message: ${errorResponse.message}")
            }
        }
    }

    companion object {
        /**
         * Maps an object name to a wrapper using only its path: "a/b/c.txt" gives name "c.txt" and
         * ref "b"; a name without "/" gives ref "". Generation, url and size are not known from a
         * listing.
         */
        private fun String.toBlobInfoWrapper(bucket: String): BlobInfoWrapper {
            val location = Location(bucket, this)
            return BlobInfoWrapper(
                id = BlobIdWrapper(bucket = bucket, name = this, generation = null),
                name = location.filename(),
                ref = location.folderName(),
                url = "",
                size = 0L,
            )
        }
    }
}
