// Stand-in for the services the library reaches over HTTP (Google Cloud Storage, the Adoptium
// assets API, and plain file downloads such as update artifacts), served in-process as one Ktor
// MockEngine. install() points KtorClientFactory's clients at it.
package io.zaltabex.stubs

import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.MockRequestHandleScope
import io.ktor.client.engine.mock.respond
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import io.zaltabex.di.ServiceLocator
import io.zaltabex.platform.http.KtorClientFactory
import java.util.concurrent.ConcurrentHashMap

object StandInEngine {
    /** Files served at their full URL, e.g. an update's zip or a JDK package. */
    val files = ConcurrentHashMap<String, ByteArray>()

    val engine = MockEngine { request ->
        when (request.url.host) {
            GcsStandIn.HOST -> GcsStandIn.handle(this, request)
            AdoptiumStandIn.HOST -> AdoptiumStandIn.handle(this, request)
            else -> files[request.url.toString()]
                ?.let { respond(it, HttpStatusCode.OK, headersOf(HttpHeaders.ContentType, "application/octet-stream")) }
                ?: respond("Not Found", HttpStatusCode.NotFound)
        }
    }

    /** Call before the library makes its first HTTP client. */
    fun install() {
        ServiceLocator.map[KtorClientFactory.ENGINE_KEY + HttpClientEngine::class] = engine
    }

    internal fun MockRequestHandleScope.respondJson(json: String, status: HttpStatusCode = HttpStatusCode.OK) =
        respond(json, status, headersOf(HttpHeaders.ContentType, ContentType.Application.Json.toString()))
}
