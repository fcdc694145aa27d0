package io.zaltabex.platform.data.cloud.storage

import io.zaltabex.platform.cloud.storage.BlobIdWrapper
import io.zaltabex.platform.cloud.storage.BlobInfoWrapper
import io.zaltabex.platform.cloud.storage.Location
import io.zaltabex.platform.data.cloud.storage.repository.GcsStorageRepositoryImpl
import io.zaltabex.platform.data.cloud.storage.repository.RateLimitException
import io.zaltabex.stubs.GcsStandIn
import io.zaltabex.stubs.StandInEngine
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class GcsStorageRepositoryTest {
    private val bucket = "bucket-" + UUID.randomUUID()
    private lateinit var repository: GcsStorageRepositoryImpl

    @BeforeEach
    fun setUp() {
        StandInEngine.install()
        repository = GcsStorageRepositoryImpl(serviceAccountTokenProvider = { "test-token" })
    }

    @AfterEach
    fun tearDown() {
        // pageSize is shared by every test, so it goes back to one page per listing.
        GcsStandIn.pageSize = 1000
    }

    private suspend fun upload(path: String, content: String) =
        repository.upload(Location(bucket, path), blob(path, content.toByteArray()), contentType = "text/plain")

    @Test
    fun `listAll returns a folder's items and deeper prefixes across pages`() = runBlocking {
        upload("project/a.txt", "a")
        upload("project/b.txt", "b")
        upload("project/deep/c.txt", "c")
        upload("other/d.txt", "d")
        // With one object per page, listAll has to follow page tokens to see everything.
        GcsStandIn.pageSize = 1

        val result = repository.listAll(Location(bucket, "project/"))

        // Only direct children are items: "deep/c.txt" shows up as a prefix and "other/" not at
        // all.
        assertEquals(listOf("a.txt", "b.txt"), result.items.map { it.name })
        assertEquals(listOf("project/a.txt", "project/b.txt"), result.items.map { it.id.name })
        assertEquals(listOf("project", "project"), result.items.map { it.ref })
        assertEquals(listOf("project/deep/"), result.prefixes)
    }

    @Test
    fun `listAll fails when a later page fails instead of returning part of the listing`() = runBlocking {
        upload("project/a.txt", "a")
        upload("project/b.txt", "b")
        GcsStandIn.pageSize = 1
        // The provider gives one token and then null, so the first page succeeds and the second
        // request has no credentials.
        var tokens = 1
        val expiring = GcsStorageRepositoryImpl(serviceAccountTokenProvider = { if (tokens-- > 0) "test-token" else null })

        val error = assertThrows<Exception> { runBlocking { expiring.listAll(Location(bucket, "project/")) } }

        // The whole call fails, with the missing-credentials message, instead of returning the
        // first page.
        assertEquals("Service account credentials not configured", error.message)
    }

    @Test
    fun `get returns the uploaded object and fails with 404 once it is deleted`() = runBlocking {
        val location = Location(bucket, "project/assets/logo.png")
        // Zero, a negative byte, CR LF and two dashes would be changed by any text decoding or by
        // mishandling of the multipart body.
        val bytes = byteArrayOf(0, -1, 13, 10, 45, 45, 127)
        val uploaded = repository.upload(location, blob(location.path, bytes), contentType = "image/png")

        val fetched = repository.get(location)
        assertArrayEquals(bytes, fetched.contentBytes)
        assertEquals(bytes.size.toLong(), fetched.size)
        // The same generation shows that get reads the object the upload created.
        assertEquals(uploaded.id.generation, fetched.id.generation)
        assertEquals("logo.png", fetched.name)
        assertEquals("assets", fetched.ref)

        repository.delete(location)
        val error = assertThrows<Exception> { runBlocking { repository.get(location) } }
        assertTrue(error.message!!.contains("404"), error.message)
        // Deleting an object that is gone fails with 404 rather than succeeding quietly.
        val deleteAgain = assertThrows<Exception> { runBlocking { repository.delete(location) } }
        assertTrue(deleteAgain.message!!.startsWith("code: 404, message: No such object"), deleteAgain.message)
    }

    @Test
    fun `a second upload to the same name at once is rate limited`() = runBlocking {
        upload("project/a.txt", "first")
        assertThrows<RateLimitException> { runBlocking { upload("project/a.txt", "second") } }
        Unit
    }

    @Test
    fun `without service account credentials no request is sent`() = runBlocking {
        val unauthenticated = GcsStorageRepositoryImpl()
        // The request counter must not move, which shows the credentials check comes before
        // anything is sent.
        val before = GcsStandIn.requests.get()

        val error = assertThrows<Exception> { runBlocking { unauthenticated.get(Location(bucket, "a.txt")) } }

        assertEquals("Service account credentials not configured", error.message)
        assertEquals(before, GcsStandIn.requests.get())
    }

    companion object {
        fun blob(path: String, bytes: ByteArray?) = BlobInfoWrapper(
            id = BlobIdWrapper(bucket = "", name = path, generation = null),
            name = path.substringAfterLast("/"),
            ref = "",
            url = "",
            size = bytes?.size?.toLong() ?: 0L,
            contentBytes = bytes,
        )
    }
}
