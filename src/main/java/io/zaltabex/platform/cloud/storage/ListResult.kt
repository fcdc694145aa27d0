package io.zaltabex.platform.cloud.storage

/** One level of a bucket folder: the deeper folders as prefixes and the objects as items. */
data class ListResult(val prefixes: List<String>, val items: List<BlobInfoWrapper>)
