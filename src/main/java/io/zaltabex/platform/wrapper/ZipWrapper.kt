package io.zaltabex.platform.wrapper

import io.zaltabex.platform.PlatformFile
import java.util.zip.ZipFile

class ZipWrapper {
    fun unzip(file: PlatformFile, destDir: PlatformFile) {
        ZipFile(file.toFile()).use { zip ->
            for (entry in zip.entries()) {
                val target = destDir.toFile().resolve(entry.name)
                if (entry.isDirectory) {
                    target.mkdirs()
                    continue
                }
                // An entry may come without a separate entry for its folder.
                target.parentFile.mkdirs()
                // Zip entries carry no permission bits here, so extracted files keep the default
                // permissions.
                zip.getInputStream(entry).use { input -> target.outputStream().use { input.copyTo(it) } }
            }
        }
    }
}
