package io.zaltabex.platform.wrapper

/**
 * Each JDK option supplies where to fetch it and the directory name it is unpacked under.
 */
sealed interface DownloadableJdk {
  val downloadUrl: String
  val jdkDirName: String
  data object OpenJdk21 : DownloadableJdk {
    override val downloadUrl get() = ""
    override val jdkDirName get() = "openjdk-21"
  }
}
