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

/**
 * Localiza las notas de esta versión por código de idioma del sistema ("de", "en", "fr", …),
 * con fallback a español, luego al primer idioma disponible y, si no hay ninguno, a una lista vacía.
 */
fun UpdateManifest.changelogFor(languageCode: String): List<ChangelogDay> =
    changelog[languageCode] ?: changelog["es"] ?: changelog.values.firstOrNull().orEmpty()
