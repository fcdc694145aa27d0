package io.zaltabex.platform.wrapper

/**
 * Matches Gradle's "BUILD SUCCESSFUL" summary anywhere in the line.
 */
internal fun String.isBuildSuccessful(): Boolean = contains("BUILD SUCCESSFUL")
