package io.zaltabex.platform.domain.cloud.storage.model

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a response omitting any key still decodes; callers must
 * null-check before use.
 */
@Serializable
data class GcsListResponse(
    val prefixes: List<String>? = null,
    val items: List<GcsObjectItem>? = null,
    val nextPageToken: String? = null,
    val error: GcsError? = null
)
