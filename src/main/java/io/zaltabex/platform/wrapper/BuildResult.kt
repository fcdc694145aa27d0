package io.zaltabex.platform.wrapper

/**
 * Outcome of a build: either the path of the produced artifact, or a bare failure carrying no
 * detail.
 */
sealed interface BuildResult {
 data class Success(val artifactPath: String) : BuildResult
 data object Failure : BuildResult
}
