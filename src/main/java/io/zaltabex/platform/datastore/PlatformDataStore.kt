package io.zaltabex.platform.datastore

import kotlinx.coroutines.flow.Flow

/** Small key-value preferences, persisted; a key never set reads null. */
interface PlatformDataStore {
    suspend fun putString(key: String, value: String)
    suspend fun getString(key: String): String?
    fun observeString(key: String): Flow<String?>
    suspend fun putBoolean(key: String, value: Boolean)
    /**
     * A key never set reads null, so false and 0 stay distinct from "never set".
     */
    suspend fun getBoolean(key: String): Boolean?
    suspend fun putInt(key: String, value: Int)
    suspend fun getInt(key: String): Int?
    suspend fun remove(key: String)
    /**
     * This removes keys of every type, not only strings.
     */
    suspend fun clear()
}
