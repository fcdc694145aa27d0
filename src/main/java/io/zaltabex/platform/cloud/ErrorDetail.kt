package io.zaltabex.platform.cloud

import kotlinx.serialization.Serializable

/** The "error" object of a Google API error response. */
@Serializable
data class ErrorDetail(
    val code: Int,
    val message: String,
    val status: String = "",
)
