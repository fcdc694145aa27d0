package io.zaltabex.platform.wrapper

import java.io.File
import java.nio.file.Files

/** A fresh temporary folder for one download. */
internal fun createTmpDirToDownload(): File = Files.createTempDirectory("jdk_download").toFile()
