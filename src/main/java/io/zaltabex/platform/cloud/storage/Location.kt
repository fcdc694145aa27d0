package io.zaltabex.platform.cloud.storage

/** An object or folder path inside a bucket; an empty path (or "/") is the bucket's root. */
data class Location(val bucket: String, val path: String) {
    fun isRoot(): Boolean = path.isEmpty() || path == "/"

    /** "a/b/c.txt" gives "c.txt". */
    fun filename(): String = path.split("/").last()

    /** "a/b/c.txt" gives "b"; a path without "/" gives "". */
    fun folderName(): String {
        val split = path.split("/")
        // A trailing slash leaves an empty last part, so "a/b/" gives folder "b" and filename "".
        return if (split.size >= 2) split[split.size - 2] else ""
    }
}
