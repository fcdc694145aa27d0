// Stand-in for the Adoptium assets API, on StandInEngine: the caller registers JDK packages, the
// latest-release query lists those matching its os and architecture, and each package's link
// serves its bytes.
package io.zaltabex.stubs

import io.ktor.client.engine.mock.MockRequestHandleScope
import io.ktor.client.request.HttpRequestData
import io.ktor.http.HttpStatusCode
import io.zaltabex.stubs.StandInEngine.respondJson
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

object AdoptiumStandIn {
    const val HOST = "api.adoptium.net"

    private class Package(val os: String, val architecture: String, val link: String)

    private val packages = CopyOnWriteArrayList<Package>()

    /** Registers a JDK 21 package for os ("linux", "mac", "windows") and architecture ("x64", "aarch64"). */
    fun register(os: String, architecture: String, archive: ByteArray) {
        val link = "https://packages.adoptium.invalid/jdk-21-$os-$architecture.tar.gz"
        StandInEngine.files[link] = archive
        packages += Package(os, architecture, link)
    }

    fun clear() {
        packages.forEach { StandInEngine.files.remove(it.link) }
        packages.clear()
    }

    internal fun handle(scope: MockRequestHandleScope, request: HttpRequestData) = with(scope) {
        val query = request.url.parameters
        // Only version 21, hotspot and image_type jdk are served. The Adoptium API also answers
        // other versions and image types, which get 404 here.
        if (request.url.encodedPath != "/v3/assets/latest/21/hotspot" || query["image_type"] != "jdk") {
            return@with respondJson("""{"errorMessage":"Not found"}""", HttpStatusCode.NotFound)
        }
        val matching = packages.filter { it.os == query["os"] && it.architecture == query["architecture"] }
        respondJson(buildJsonArray {
            matching.forEach { pkg ->
                addJsonObject {
                    putJsonObject("binary") {
                        put("os", pkg.os)
                        put("architecture", pkg.architecture)
                        put("image_type", "jdk")
                        putJsonObject("package") {
                            put("link", pkg.link)
                            put("name", pkg.link.substringAfterLast("/"))
                        }
                    }
                }
            }
        }.toString())
    }
}
