package io.zaltabex.platform.domain.cloud.storage.model

import kotlinx.serialization.Serializable

/**
 * Only the object name is declared; other keys in a listed item must be ignored when decoding.
 */
@Serializable
data class GcsObjectItem(val name: String)
