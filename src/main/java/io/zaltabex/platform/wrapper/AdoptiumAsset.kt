package io.zaltabex.platform.wrapper

import kotlinx.serialization.Serializable

/**
 * Deserialization fails when the binary field is absent, since it has no default.
 */
@Serializable
data class AdoptiumAsset(val binary: AdoptiumBinary)
