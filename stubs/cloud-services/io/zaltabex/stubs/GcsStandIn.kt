// Stand-in for Google Cloud Storage's JSON API, on StandInEngine. Objects are kept in memory;
// it lists with prefix, delimiter and pageToken (pageSize items and prefixes a page), reads
// metadata, downloads with alt=media, takes multipart/related uploads and deletes. Errors come
// back as the API writes them: 401 without a bearer token, 404 for a missing object, 429 for a
// second write to one object name within a second.
package io.zaltabex.stubs

import io.ktor.client.engine.mock.MockRequestHandleScope
import io.ktor.client.engine.mock.respond
import io.ktor.client.engine.mock.toByteArray
import io.ktor.client.request.HttpRequestData
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.decodeURLPart
import io.ktor.http.encodeURLParameter
import io.ktor.http.headersOf
import io.zaltabex.stubs.StandInEngine.respondJson
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

object GcsStandIn {
    const val HOST = "storage.googleapis.com"

    private class StoredObject(
        val bytes: ByteArray,
        val contentType: String,
        val generation: Long,
        val timeCreated: Instant,
        val updated: Instant,
    )

    /** Objects by "bucket/name", sorted by name as the API lists them. */
    private val objects = ConcurrentSkipListMap<String, StoredObject>()
    private val lastWrite = ConcurrentHashMap<String, Long>()
    private val generations = AtomicLong(System.currentTimeMillis() * 1000)

    /** Items plus prefixes in one list page. */
    @Volatile
    var pageSize = 1000

    /** Requests answered so far. */
    val requests = AtomicInteger()

    internal suspend fun handle(scope: MockRequestHandleScope, request: HttpRequestData) = with(scope) {
        requests.incrementAndGet()
        // Every request without a bearer token gets 401, even though Cloud Storage serves publicly
        // readable objects to anonymous callers.
        if (request.headers[HttpHeaders.Authorization]?.startsWith("Bearer ") != true) {
            return@with error(401, "Anonymous caller does not have storage.objects.get access.")
        }
        val segments = request.url.encodedPath.split("/").filter { it.isNotEmpty() }.map { it.decodeURLPart() }
        val isUpload = segments.firstOrNull() == "upload"
        val path = if (isUpload) segments.drop(1) else segments
        if (path.size !in 5..6 || path.subList(0, 3) != listOf("storage", "v1", "b") || path[4] != "o") {
            return@with error(404, "Not Found")
        }
        val bucket = path[3]
        val name = path.getOrNull(5)
        when {
            isUpload && name == null && request.method == HttpMethod.Post -> upload(bucket, request)
            name == null && request.method == HttpMethod.Get -> list(bucket, request)
            name == null -> error(405, "Method not allowed")
            // Only the latest copy of each name is kept, and a generation parameter is ignored.
            // Cloud Storage would serve or delete that generation.
            request.method == HttpMethod.Get -> {
                val stored = objects["$bucket/$name"] ?: return@with error(404, "No such object: $bucket/$name")
                if (request.url.parameters["alt"] == "media") {
                    respond(stored.bytes, HttpStatusCode.OK, headersOf(HttpHeaders.ContentType, stored.contentType))
                } else {
                    respondJson(metadata(bucket, name, stored).toString())
                }
            }
            request.method == HttpMethod.Delete -> {
                objects.remove("$bucket/$name") ?: return@with error(404, "No such object: $bucket/$name")
                respond("", HttpStatusCode.NoContent)
            }
            else -> error(405, "Method not allowed")
        }
    }

    private fun MockRequestHandleScope.list(bucket: String, request: HttpRequestData) = run {
        val prefix = request.url.parameters["prefix"].orEmpty()
        val delimiter = request.url.parameters["delimiter"]
        val start = request.url.parameters["pageToken"]?.toInt() ?: 0
        // One sorted run of entries: an object name, or a folder prefix once for all names under it.
        val entries = objects.subMap("$bucket/$prefix", "$bucket/$prefix\uffff").map { (key, stored) ->
            val name = key.removePrefix("$bucket/")
            val rest = name.removePrefix(prefix)
            if (delimiter != null && rest.contains(delimiter)) prefix + rest.substringBefore(delimiter) + delimiter to null
            else name to stored
        }.distinctBy { it.first }
        val page = entries.drop(start).take(pageSize)
        respondJson(buildJsonObject {
            put("kind", "storage#objects")
            if (start + pageSize < entries.size) put("nextPageToken", (start + pageSize).toString())
            val prefixes = page.filter { it.second == null }
            if (prefixes.isNotEmpty()) putJsonArray("prefixes") { prefixes.forEach { add(it.first) } }
            val items = page.filter { it.second != null }
            if (items.isNotEmpty()) putJsonArray("items") { items.forEach { add(metadata(bucket, it.first, it.second!!)) } }
        }.toString())
    }

    private suspend fun MockRequestHandleScope.upload(bucket: String, request: HttpRequestData) = run {
        val contentType = request.body.contentType?.toString() ?: request.headers[HttpHeaders.ContentType].orEmpty()
        val boundary = contentType.substringAfter("boundary=", "").trim('"')
        // Only multipart uploads are taken. Cloud Storage also accepts uploadType=media and
        // resumable uploads, which get 400 here.
        if (!contentType.startsWith("multipart/related") || boundary.isEmpty()) {
            return@run error(400, "Upload requests must be multipart/related with a boundary")
        }
        // ISO-8859-1 maps each byte to one char, so the media part comes back byte for byte.
        val parts = String(request.body.toByteArray(), Charsets.ISO_8859_1).split("--$boundary")
            .drop(1).dropLast(1)
            .map { it.removePrefix("\r\n").substringAfter("\r\n\r\n").removeSuffix("\r\n") }
        if (parts.size != 2) return@run error(400, "Expected a metadata part and a media part")
        val meta = Json.parseToJsonElement(String(parts[0].toByteArray(Charsets.ISO_8859_1))).jsonObject
        val name = meta["name"]?.jsonPrimitive?.content ?: return@run error(400, "Required: name")
        val key = "$bucket/$name"
        val now = System.currentTimeMillis()
        if (now - (lastWrite[key] ?: 0L) < 1000) {
            return@run error(429, "The object $key exceeded the rate limit for object mutation operations.")
        }
        lastWrite[key] = now
        val time = Instant.now().truncatedTo(ChronoUnit.MILLIS)
        val stored = StoredObject(
            bytes = parts[1].toByteArray(Charsets.ISO_8859_1),
            contentType = meta["contentType"]?.jsonPrimitive?.content ?: "application/octet-stream",
            generation = generations.incrementAndGet(),
            timeCreated = time,
            updated = time,
        )
        objects[key] = stored
        respondJson(metadata(bucket, name, stored).toString())
    }

    private fun metadata(bucket: String, name: String, stored: StoredObject): JsonObject = buildJsonObject {
        put("kind", "storage#object")
        put("id", "$bucket/$name/${stored.generation}")
        put("name", name)
        put("bucket", bucket)
        put("generation", stored.generation.toString())
        put("contentType", stored.contentType)
        put("size", stored.bytes.size.toString())
        put("timeCreated", stored.timeCreated.toString())
        put("updated", stored.updated.toString())
        put("mediaLink", "https://$HOST/download/storage/v1/b/$bucket/o/${name.encodeURLParameter()}?generation=${stored.generation}&alt=media")
    }

    private fun MockRequestHandleScope.error(code: Int, message: String) = respondJson(
        buildJsonObject { put("error", buildJsonObject { put("code", code); put("message", message) }) }.toString(),
        HttpStatusCode.fromValue(code),
    )
}
