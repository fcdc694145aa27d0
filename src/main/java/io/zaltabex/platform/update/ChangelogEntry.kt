package io.zaltabex.platform.update

import kotlinx.serialization.Serializable

/**
 * Only text is required; missing category defaults to "Mejorado" and missing tag to empty.
 */
@Serializable
data class ChangelogEntry(
    val category: String = "Mejorado",
    val text: String,
    val tag: String = "",
)
