package io.zaltabex.platform.cloud

import kotlinx.serialization.Serializable

/**
 * Top-level error wrapper; the body must carry an "error" object, since the field is non-null.
 */
@Serializable
data class ErrorResponse(
    val error: ErrorDetail,
)
