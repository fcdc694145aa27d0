package io.zaltabex.platform.wrapper

import kotlinx.serialization.Serializable

/**
 * Backticks keep the serialized name "package"; pkg has no backing field, so it is never
 * serialized.
 */
@Serializable
data class AdoptiumBinary(val `package`: AdoptiumPackage) {
    // Same value as `package`, reachable without backticks
    val pkg: AdoptiumPackage
        get() = `package`
}
