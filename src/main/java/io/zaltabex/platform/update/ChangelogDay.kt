package io.zaltabex.platform.update

import kotlinx.serialization.Serializable

/**
 * Days deserialize without an entries field, defaulting to an empty list.
 */
@Serializable
data class ChangelogDay(
    val date: String,
    val entries: List<ChangelogEntry> = emptyList(),
)
