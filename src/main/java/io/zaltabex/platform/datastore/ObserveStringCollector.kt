package io.zaltabex.platform.datastore

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveStringCollector(
    private val collector: FlowCollector<String?>,
    private val key: String,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Emits null when the key is absent or holds a non-string value, so every upstream
        // snapshot produces one emission.
        collector.emit(value[stringPreferencesKey(key)])
    }
}
