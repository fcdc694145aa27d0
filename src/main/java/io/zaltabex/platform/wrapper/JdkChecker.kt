package io.zaltabex.platform.wrapper

import java.io.File

object JdkChecker {

    private const val MINIMUM_JAVA_MAJOR_VERSION = 21

    /**
     * A valid home has bin/java or bin/java.exe and a release file declaring major version 21 or
     * newer. For example, "17.0.9" and "1.8.0_392" both fail.
     */
    fun isValidJavaHome(javaHome: String): Boolean {
        val javaHomeDir = File(javaHome)
        // A missing or non-directory path returns false and never throws.
        if (!javaHomeDir.exists() || !javaHomeDir.isDirectory) {
            return false
        }

        val javaBinDir = javaHomeDir.resolve("bin")
        if (!javaBinDir.exists()) return false

        val javaExe = javaBinDir.resolve("java")
        val javaExeWin = javaBinDir.resolve("java.exe")
        if (!javaExe.exists() && !javaExeWin.exists()) return false

        val majorVersion = readJavaMajorVersion(javaHomeDir) ?: return false
        return majorVersion >= MINIMUM_JAVA_MAJOR_VERSION
    }

    /**
     * Returns null when the release file is missing, has no JAVA_VERSION line, or holds a version
     * that doesn't parse.
     */
    private fun readJavaMajorVersion(javaHomeDir: File): Int? {
        val releaseFile = javaHomeDir.resolve("release")
        if (!releaseFile.exists()) return null

        val versionLine =
            releaseFile.readLines()
                .firstOrNull { it.startsWith("JAVA_VERSION=") }
                ?: return null

        // For example, JAVA_VERSION="21.0.2" becomes 21.0.2 once the quotes are removed.
        val versionString =
            versionLine
                .substringAfter("=")
                .trim('"')

        // A bare major version such as "21" has no dot, so the whole string is parsed.
        val firstSegment =
            versionString
                .substringBefore(".")
                .toIntOrNull()
                ?: return null

        // Handle both "1.x" (Java 8) and modern formats like "21.0.2"
        val majorVersion =
            if (firstSegment == 1) {
                // Java 8 style: 1.8.0_xxx
                versionString.split(".").getOrNull(1)?.toIntOrNull()
            } else {
                // Modern style: 17.0.x, 21.0.x, etc.
                firstSegment
            }

        return majorVersion
    }
}
