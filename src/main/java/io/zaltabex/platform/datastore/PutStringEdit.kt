package io.zaltabex.platform.datastore

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey

internal class PutStringEdit(private val key: String, private val value: String) {
    suspend operator fun invoke(preferences: Preferences): Preferences {
        val mutable = preferences.toMutablePreferences()
        // Stores the string under key, replacing a previous string; the input preferences object
        // itself is never modified.
        mutable[stringPreferencesKey(key)] = value
        return mutable.toPreferences()
    }
}
