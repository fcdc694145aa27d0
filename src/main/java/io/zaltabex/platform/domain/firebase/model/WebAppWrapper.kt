package io.zaltabex.platform.domain.firebase.model

import kotlinx.serialization.Serializable

/**
 * Serializable pairs the app metadata with its config, kept as an opaque string rather than a
 * parsed structure.
 */
@Serializable
public data class WebAppWrapper(
    val metadata: WebAppMetadata,
    val config: String,
)
