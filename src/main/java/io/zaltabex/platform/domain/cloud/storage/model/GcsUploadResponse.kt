package io.zaltabex.platform.domain.cloud.storage.model

import kotlinx.serialization.Serializable

/**
 * Respuesta de la Google Cloud Storage JSON API al subir un objeto.
 */
@Serializable
data class GcsUploadResponse(
    val bucket: String? = null,
    val name: String? = null,
    /** Versión del objeto. */
    val generation: String? = null,
    val size: String? = null,
    val mediaLink: String? = null,
    val timeCreated: String? = null,
    val updated: String? = null,
    val error: GcsError? = null
)
