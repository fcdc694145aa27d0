package io.zaltabex.platform.datastore

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

internal class RemoveEdit(private val key: String) {
    suspend operator fun invoke(preferences: Preferences): Preferences {
        val mutable = preferences.toMutablePreferences()
        // The stored type is unknown here, so clear the key for every supported type.
        mutable.remove(stringPreferencesKey(key))
        // Removing a key that is absent does nothing, so clearing all three types is harmless for
        // keys never set.
        mutable.remove(booleanPreferencesKey(key))
        mutable.remove(intPreferencesKey(key))
        return mutable.toPreferences()
    }
}
