package io.zaltabex.platform.datastore

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey

internal class PutIntEdit(private val key: String, private val value: Int) {
    suspend operator fun invoke(preferences: Preferences): Preferences {
        val mutable = preferences.toMutablePreferences()
        // Overwrites any int already stored under key; other keys in the snapshot are carried over
        // unchanged.
        mutable[intPreferencesKey(key)] = value
        return mutable.toPreferences()
    }
}
