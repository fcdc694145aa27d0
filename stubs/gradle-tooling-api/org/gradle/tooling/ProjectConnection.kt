// Stand-in for the Gradle Tooling API's ProjectConnection (see GradleConnector.kt).
package org.gradle.tooling

import java.io.Closeable
import java.io.File

class ProjectConnection internal constructor(private val projectDir: File) : Closeable {
    fun newBuild(): BuildLauncher = BuildLauncher(projectDir)

    override fun close() {}
}
