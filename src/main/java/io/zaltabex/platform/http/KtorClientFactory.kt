package io.zaltabex.platform.http

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import io.zaltabex.di.ServiceLocator
import kotlinx.serialization.json.Json

/**
 * Builds the library's HTTP clients. They share the engine registered under [ENGINE_KEY] (CIO
 * unless one was registered before the first client was made) and decode JSON bodies, ignoring
 * keys the models don't declare.
 */
object KtorClientFactory {
    const val ENGINE_KEY = "HttpClientEngine"

    /**
     * The first call fixes the engine for the process. getOrPut keeps an existing entry, so a
     * later registration under ENGINE_KEY has no effect.
     */
    private fun engine() = ServiceLocator.getOrPutWithKey<HttpClientEngine>(ENGINE_KEY) { CIO.create() }

    fun create(): HttpClient = create {}

    fun createWithTimeout(): HttpClient = create {
        install(HttpTimeout) {
            // There is no overall request timeout, so a long download goes on while data keeps
            // arriving; 60 s is the longest gap between socket reads.
            connectTimeoutMillis = 30_000
            socketTimeoutMillis = 60_000
        }
    }

    private fun create(extra: HttpClientConfig<*>.() -> Unit) = HttpClient(engine()) {
        install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true }) }
        // extra runs after ContentNegotiation, so callers add plugins on top of JSON decoding.
        extra()
    }
}
