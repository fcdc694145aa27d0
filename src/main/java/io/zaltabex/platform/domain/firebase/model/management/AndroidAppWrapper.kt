package io.zaltabex.platform.domain.firebase.model.management

import io.zaltabex.platform.domain.firebase.model.AndroidAppMetadata
import kotlinx.serialization.Serializable

@Serializable
public data class AndroidAppWrapper(
    val metadata: AndroidAppMetadata,
    val config: String,
) {
    /**
     * Delegates to the metadata, so the wrapper and its metadata always yield the same URL.
     */
    public fun buildUrl(): String = metadata.buildUrl()
}
