package io.zaltabex.platform.datastore

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey

internal class PutBooleanEdit(private val key: String, private val value: Boolean) {
    suspend operator fun invoke(preferences: Preferences): Preferences {
        // Edits a mutable copy and returns it, leaving the passed snapshot unchanged; an existing
        // boolean under key is overwritten.
        val mutable = preferences.toMutablePreferences()
        mutable[booleanPreferencesKey(key)] = value
        return mutable.toPreferences()
    }
}
