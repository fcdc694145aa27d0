package io.zaltabex.platform

import java.io.File

/** A file or folder on the local disk. */
class PlatformFile(private val file: File) {
    fun resolve(name: String): PlatformFile = PlatformFile(file.resolve(name))

    fun exists(): Boolean = file.exists()

    /**
     * This returns false when the folder already exists, so false does not always mean failure.
     */
    fun mkdirs(): Boolean = file.mkdirs()

    fun delete(): Boolean = file.delete()

    fun deleteRecursively(): Boolean = file.deleteRecursively()

    fun writeBytes(bytes: ByteArray) = file.writeBytes(bytes)

    fun toFile(): File = file
}
