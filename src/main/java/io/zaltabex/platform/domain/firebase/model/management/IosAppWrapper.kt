package io.zaltabex.platform.domain.firebase.model.management

import io.zaltabex.platform.domain.firebase.model.IosAppMetadata
import kotlinx.serialization.Serializable

@Serializable
data class IosAppWrapper(
    val metadata: IosAppMetadata,
    val config: String,
) {
    /**
     * The URL comes only from metadata, so the config string has no effect on it.
     */
    fun buildUrl(): String = metadata.buildUrl()
}
