package io.zaltabex.platform.data.cloud.storage.repository

/** The storage service refused a request with 429 (too many writes to one object). */
class RateLimitException(message: String) : Exception(message)
