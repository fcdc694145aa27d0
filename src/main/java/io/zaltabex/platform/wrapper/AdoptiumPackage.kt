package io.zaltabex.platform.wrapper

import kotlinx.serialization.Serializable

/**
 * Link is required but unchecked; any string, even empty, is accepted.
 */
@Serializable
data class AdoptiumPackage(val link: String)
