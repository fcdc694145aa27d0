package io.zaltabex.platform.domain.firebase

import io.zaltabex.platform.domain.firebase.model.management.AndroidAppWrapper
import io.zaltabex.platform.domain.firebase.model.management.IosAppWrapper
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class FirebaseAppLinksTest {
    /**
     * The payload carries fields the models don't declare, such as apiKeyId, sha1Hashes and etag.
     */
    private val json = Json { ignoreUnknownKeys = true }

    @Test
    fun `Android and iOS apps link to their settings page in the console`() {
        val android = json.decodeFromString<AndroidAppWrapper>(
            """{"metadata":{"name":"projects/demo-project/androidApps/1:42:android:ab","appId":"1:42:android:ab",
            "displayName":"Demo","projectId":"demo-project","packageName":"com.example.demo","apiKeyId":"k",
            "state":"ACTIVE","sha1Hashes":[],"etag":"e"},"config":"{}"}""",
        )
        // The iOS payload has no displayName, so the model's default is used.
        val ios = json.decodeFromString<IosAppWrapper>(
            """{"metadata":{"name":"projects/demo-project/iosApps/1:42:ios:cd","appId":"1:42:ios:cd",
            "projectId":"demo-project","bundleId":"com.example.demo.ios","teamId":"T1","state":"ACTIVE"},"config":"{}"}""",
        )

        // The link is the console base, then project/<projectId>/settings/general/, then the
        // platform and package or bundle id.
        assertEquals(
            "https://console.firebase.google.com/project/demo-project/settings/general/android:com.example.demo",
            android.buildUrl(),
        )
        assertEquals(
            "https://console.firebase.google.com/project/demo-project/settings/general/ios:com.example.demo.ios",
            ios.buildUrl(),
        )
    }
}
