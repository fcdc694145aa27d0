package io.zaltabex.platform.cloud.storage

/** Identifies one stored object; generation is null when a listing did not report it. */
data class BlobIdWrapper(val bucket: String, val name: String, val generation: Long?)
