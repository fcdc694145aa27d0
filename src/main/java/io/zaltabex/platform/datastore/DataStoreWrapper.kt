package io.zaltabex.platform.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * DataStore wrapper for persistence
 *
 * Provides a unified interface to persist small amounts of key-value data
 * backed by a Preferences DataStore.
 */
internal class DataStoreWrapper(
    private val dataStore: DataStore<Preferences>
) : PlatformDataStore {

    override suspend fun putString(key: String, value: String) {
        // updateData runs this transform as one atomic read-modify-write. The snapshot is copied
        // to a mutable form and returned as a new value rather than edited in place.
        dataStore.updateData { preferences ->
            preferences.toMutablePreferences().apply {
                set(stringPreferencesKey(key), value)
            }.toPreferences()
        }
    }

    override suspend fun getString(key: String): String? {
        // first() takes one snapshot and ends, so later changes are not seen. Use observeString to
        // follow changes.
        return dataStore.data.map { preferences ->
            preferences[stringPreferencesKey(key)]
        }.first()
    }

    override fun observeString(key: String): Flow<String?> {
        // Emits the current value, then again on each change to the store. Emits null while the
        // key is absent.
        return dataStore.data.map { preferences ->
            preferences[stringPreferencesKey(key)]
        }
    }

    override suspend fun putBoolean(key: String, value: Boolean) {
        dataStore.updateData { preferences ->
            preferences.toMutablePreferences().apply {
                set(booleanPreferencesKey(key), value)
            }.toPreferences()
        }
    }

    /**
     * Null means never set, which is not the same as false.
     */
    override suspend fun getBoolean(key: String): Boolean? {
        return dataStore.data.map { preferences ->
            preferences[booleanPreferencesKey(key)]
        }.first()
    }

    override suspend fun putInt(key: String, value: Int) {
        dataStore.updateData { preferences ->
            preferences.toMutablePreferences().apply {
                set(intPreferencesKey(key), value)
            }.toPreferences()
        }
    }

    override suspend fun getInt(key: String): Int? {
        return dataStore.data.map { preferences ->
            preferences[intPreferencesKey(key)]
        }.first()
    }

    override suspend fun remove(key: String) {
        dataStore.updateData { preferences ->
            preferences.toMutablePreferences().apply {
                // The same name may have been written by putString, putBoolean or putInt, so all
                // three typed keys are removed; a key that is absent is simply skipped.
                remove(stringPreferencesKey(key))
                remove(booleanPreferencesKey(key))
                remove(intPreferencesKey(key))
            }.toPreferences()
        }
    }

    override suspend fun clear() {
        dataStore.updateData { preferences ->
            preferences.toMutablePreferences().apply {
                // Drops every key, including those written outside this wrapper.
                clear()
            }.toPreferences()
        }
    }
}
