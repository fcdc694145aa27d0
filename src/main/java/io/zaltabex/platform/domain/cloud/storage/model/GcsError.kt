package io.zaltabex.platform.domain.cloud.storage.model

import kotlinx.serialization.Serializable

/**
 * Representation of a GcsStorage error.
 *
 * @property code The error code, if any
 * @property message The error message, if any
 */
@Serializable
data class GcsError(val code: Int? = null, val message: String? = null)
