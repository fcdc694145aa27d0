package io.zaltabex.platform.data.cloud.storage

import kotlinx.serialization.Serializable

/** The JSON part of a multipart upload: the object's name, content type and custom metadata. */
@Serializable
data class UploadMetadata(
    val name: String,
    val contentType: String,
    val metadata: Map<String, String>? = null,
)
