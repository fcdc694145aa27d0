package io.zaltabex.platform.domain.firebase.model

import kotlinx.serialization.Serializable

/** A web app of a Firebase project, as the Firebase Management API returns it. */
@Serializable
data class WebAppMetadata(
    val name: String = "",
    val appId: String,
    val displayName: String? = null,
    val projectId: String,
    val appUrls: List<String> = emptyList(),
    val webId: String? = null,
    val state: String? = null,
)
