// A short tour of the library. Cloud storage runs against the in-process stand-in of Google
// Cloud Storage in stubs/, with a plain token provider in place of the sign-in service. Everything
// is written under a temporary home.
package examples

import io.zaltabex.platform.cloud.storage.BlobIdWrapper
import io.zaltabex.platform.cloud.storage.BlobInfoWrapper
import io.zaltabex.platform.cloud.storage.Location
import io.zaltabex.platform.data.cloud.storage.repository.AssetSyncRepositoryImpl
import io.zaltabex.platform.data.cloud.storage.repository.GcsStorageRepositoryImpl
import io.zaltabex.platform.datastore.DataStoreFactory
import io.zaltabex.platform.getAssetCacheFileFor
import io.zaltabex.platform.wrapper.JdkChecker
import io.zaltabex.stubs.StandInEngine
import java.nio.file.Files
import kotlinx.coroutines.runBlocking

fun main() = runBlocking {
    val home = Files.createTempDirectory("zaltabex-example")
    // The cache folder is worked out from user.home at each use, so setting it here puts every
    // cached file under the temporary home.
    System.setProperty("user.home", home.toString())

    val preferences = DataStoreFactory.getOrCreateDataStore { home.resolve("example.preferences_pb").toString() }
    preferences.putString("last_project", "demo")
    println("preference last_project = ${preferences.getString("last_project")}")

    StandInEngine.install()
    val storage = GcsStorageRepositoryImpl(serviceAccountTokenProvider = { "example-token" })
    val folder = Location("example-bucket", "projects/demo/assets/")
    for ((name, content) in listOf("logo.png" to "logo", "strings.json" to "{}")) {
        // folder.path ends in "/", so this gives "projects/demo/assets/logo.png", whose
        // folderName() is "assets".
        val location = Location(folder.bucket, folder.path + name)
        val blob = BlobInfoWrapper(
            id = BlobIdWrapper(location.bucket, location.path, generation = null),
            name = name,
            ref = location.folderName(),
            url = "",
            size = content.length.toLong(),
            contentBytes = content.toByteArray(),
        )
        val uploaded = storage.upload(location, blob)
        println("uploaded ${uploaded.id.name} (generation ${uploaded.id.generation}, ${uploaded.size} bytes)")
    }

    val listed = storage.listAll(folder).items
    println("listed ${listed.map { it.id.name }}")
    // Only assets not yet cached are downloaded. Each lands under
    // cacheDir/projects/user-1/demo/assets/<name>.
    AssetSyncRepositoryImpl(storage).syncFilesLocally("user-1", "demo", listed)
    for (asset in listed) {
        val cached = getAssetCacheFileFor("user-1", "demo", asset).toFile()
        println("cached $cached (${cached.length()} bytes)")
    }

    storage.delete(Location(folder.bucket, folder.path + "strings.json"))
    println("after delete ${storage.listAll(folder).items.map { it.id.name }}")

    val javaHome = System.getProperty("java.home")
    println("$javaHome is a valid JDK 21+ home: ${JdkChecker.isValidJavaHome(javaHome)}")
}
