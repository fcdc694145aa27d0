package io.zaltabex.platform.domain.firebase.model

import io.zaltabex.platform.domain.firebase.model.management.FIREBASE_CONSOLE_URL
import kotlinx.serialization.Serializable

/** An Android app of a Firebase project, as the Firebase Management API returns it. */
@Serializable
data class AndroidAppMetadata(
    val name: String = "",
    val appId: String,
    val displayName: String? = null,
    val projectId: String,
    val packageName: String,
    val state: String? = null,
) {
    /** The app's settings page in the Firebase console. */
    fun buildUrl(): String =
        "${FIREBASE_CONSOLE_URL}project/$projectId/settings/general/android:$packageName"
}
