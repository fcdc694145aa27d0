// Stand-in for the Gradle Tooling API (org.gradle.tooling), which no registry here serves in a
// usable form. Only the members GradleWrapper calls; builds run as a child process.
package org.gradle.tooling

import java.io.File

class GradleConnector private constructor() {
    private var projectDir: File = File(".")

    fun forProjectDirectory(projectDir: File): GradleConnector = apply { this.projectDir = projectDir }

    /** The build runs with the project's own wrapper when it has one, else `gradle` on the PATH. */
    fun useBuildDistribution(): GradleConnector = this

    fun connect(): ProjectConnection = ProjectConnection(projectDir)

    companion object {
        @JvmStatic
        fun newConnector(): GradleConnector = GradleConnector()
    }
}
