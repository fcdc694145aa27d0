package io.zaltabex.platform.cloud

import kotlinx.serialization.Serializable

/**
 * Serializable so kotlinx.serialization can decode the service and method fields of an error
 * payload.
 */
@Serializable
data class ErrorMetadata(
    val service: String,
    val method: String,
)
