package io.zaltabex.platform.cloud.storage

import kotlin.time.Instant

/**
 * A stored object: name is its file name and ref the folder holding it. contentBytes is null when
 * only metadata is known.
 */
data class BlobInfoWrapper(
    val id: BlobIdWrapper,
    val name: String,
    val ref: String,
    val url: String,
    val size: Long,
    val contentBytes: ByteArray? = null,
    val contentType: String? = null,
    val timeCreated: Instant? = null,
    val updated: Instant? = null,
)
