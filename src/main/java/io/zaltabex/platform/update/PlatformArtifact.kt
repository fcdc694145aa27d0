package io.zaltabex.platform.update

import kotlinx.serialization.Serializable

/** A downloadable artifact for one platform, identified by its URL. */
@Serializable
data class PlatformArtifact(
    val url: String,
)
