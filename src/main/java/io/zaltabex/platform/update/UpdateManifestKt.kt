@file:JvmName("UpdateManifestKt")

package io.zaltabex.platform.update

/**
 * Localiza las notas de esta versión por código de idioma del sistema ("de", "en", "fr", …),
 * con fallback a español, luego al primer idioma disponible y, si no hay ninguno, a una lista vacía.
 */
fun UpdateManifest.changelogFor(languageCode: String): List<ChangelogDay> =
    changelog[languageCode] ?: changelog["es"] ?: changelog.values.firstOrNull().orEmpty()
