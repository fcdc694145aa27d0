package io.zaltabex.platform.update

import io.ktor.client.HttpClient
import io.zaltabex.platform.http.KtorClientFactory

/** Downloads the update artifacts. */
internal val updateHttpClient: HttpClient by lazy { KtorClientFactory.createWithTimeout() }
