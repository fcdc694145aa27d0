package io.zaltabex.platform.domain.cloud.storage.model

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so any subset may be absent when decoding.
 */
@Serializable
data class GcsObjectMetadataResponse(
  val generation: String? = null,
  val size: String? = null,
  val timeCreated: String? = null,
  val updated: String? = null,
  val error: GcsError? = null,
)
