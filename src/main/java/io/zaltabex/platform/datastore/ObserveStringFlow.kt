package io.zaltabex.platform.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each Preferences snapshot to the string stored under key; a cold flow that collects
 * upstream anew per collector.
 */
internal class ObserveStringFlow(private val upstream: Flow<Preferences>, private val key: String) :
    Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(ObserveStringCollector(collector, key))
    }
}
