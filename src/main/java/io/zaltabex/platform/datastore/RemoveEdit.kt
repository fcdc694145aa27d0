package io.zaltabex.platform.datastore

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferencesKeys

internal class RemoveEdit(private val key: String) {
    suspend operator fun invoke(preferences: Preferences): Preferences {
        val mutable = preferences.toMutablePreferences()
        // The stored type is unknown here, so clear the key for every supported type.
        mutable.remove(PreferencesKeys.stringKey(key))
        // Removing a key that is absent does nothing, so clearing all three types is harmless for
        // keys never set.
        mutable.remove(PreferencesKeys.booleanKey(key))
        mutable.remove(PreferencesKeys.intKey(key))
        return mutable.toPreferences()
    }
}
