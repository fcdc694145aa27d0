package io.zaltabex.platform.data.cloud.storage

import io.zaltabex.platform.cloud.storage.Location
import io.zaltabex.platform.data.cloud.storage.GcsStorageRepositoryTest.Companion.blob
import io.zaltabex.platform.data.cloud.storage.repository.AssetSyncRepositoryImpl
import io.zaltabex.platform.data.cloud.storage.repository.GcsStorageRepositoryImpl
import io.zaltabex.platform.data.cloud.storage.source.local.AssetLocalDataSource
import io.zaltabex.stubs.StandInEngine
import java.io.File
import java.nio.file.Path
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class AssetCacheTest {
    @TempDir
    lateinit var home: Path
    private val local = AssetLocalDataSource()

    @BeforeEach
    fun setUp() {
        // The cache folder is read from user.home at each use, so each test's cache lands in its
        // own temporary folder.
        System.setProperty("user.home", home.toString())
        StandInEngine.install()
    }

    /**
     * This mirrors getAssetCacheFileFor: the file is named by the blob name, without the
     * "project/" part of the object path.
     */
    private fun assetsDir() = File(home.toFile(), ".zaltabex/cache/projects/user/project/assets")

    @Test
    fun `syncFilesLocally caches listed assets and leaves cached ones alone`() = runBlocking {
        // A random bucket keeps other tests' objects out of this listing.
        val bucket = "bucket-" + UUID.randomUUID()
        val remote = GcsStorageRepositoryImpl(serviceAccountTokenProvider = { "test-token" })
        remote.upload(Location(bucket, "project/icon.png"), blob("project/icon.png", "icon".toByteArray()))
        remote.upload(Location(bucket, "project/font.ttf"), blob("project/font.ttf", "font".toByteArray()))
        // The cached font differs from the remote one, so reading "cached" afterwards proves a
        // cached asset is not downloaded again.
        local.saveAsset("user", "project", blob("project/font.ttf", "cached".toByteArray()))

        val listed = remote.listAll(Location(bucket, "project/")).items
        AssetSyncRepositoryImpl(remote, local).syncFilesLocally("user", "project", listed)

        assertEquals("icon", File(assetsDir(), "icon.png").readText())
        assertEquals("cached", File(assetsDir(), "font.ttf").readText())
    }

    @Test
    fun `saveAsset, isAssetExistLocally and deleteAsset round trip`() = runBlocking {
        val asset = blob("project/notes.txt", "notes".toByteArray())
        assertFalse(local.isAssetExistLocally("user", "project", asset))

        local.saveAsset("user", "project", asset)
        assertTrue(local.isAssetExistLocally("user", "project", asset))
        assertEquals("notes", File(assetsDir(), "notes.txt").readText())

        local.deleteAsset("user", "project", asset)
        assertFalse(local.isAssetExistLocally("user", "project", asset))
    }

    @Test
    fun `a blob with no contentBytes writes nothing`() = runBlocking {
        val asset = blob("project/empty.txt", null)
        local.saveAsset("user", "project", asset)
        assertFalse(local.isAssetExistLocally("user", "project", asset))
        // With null content, not even the assets folder is created.
        assertFalse(assetsDir().exists())
    }
}
