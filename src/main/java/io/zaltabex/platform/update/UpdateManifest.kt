package io.zaltabex.platform.update

import kotlinx.serialization.Serializable

/**
 * Manifest del servidor de actualizaciones, decodificado con `kotlinx.serialization`.
 *
 * Solo [version] es obligatorio; el resto de campos toma su valor por defecto si falta en el JSON.
 */
@Serializable
data class UpdateManifest(
    val version: String,
    val mandatory: Boolean = true,
    val releaseDate: String = "",
    val changelog: Map<String, List<ChangelogDay>> = emptyMap(),
    val mac: PlatformArtifact? = null,
)
