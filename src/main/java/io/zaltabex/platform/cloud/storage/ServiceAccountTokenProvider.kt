package io.zaltabex.platform.cloud.storage

import com.google.auth.oauth2.ServiceAccountCredentials
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val STORAGE_SCOPE = "https://www.googleapis.com/auth/devstorage.read_write"

/**
 * Access tokens for the service-account key named by GOOGLE_APPLICATION_CREDENTIALS, refreshed
 * when expired; null when no key is configured.
 */
fun createServiceAccountTokenProvider(): (suspend () -> String?)? {
    val keyPath = System.getenv("GOOGLE_APPLICATION_CREDENTIALS") ?: return null
    // The key file is read and parsed once, here. A missing or unreadable file throws now, not
    // when a token is asked for.
    val credentials = File(keyPath).inputStream().use {
        ServiceAccountCredentials.fromStream(it).createScoped(STORAGE_SCOPE)
    }
    return {
        withContext(Dispatchers.IO) {
            // Refreshing may go over the network, hence the IO dispatcher. A null access token
            // yields a null token.
            credentials.refreshIfExpired()
            credentials.accessToken?.tokenValue
        }
    }
}
