package io.zaltabex.platform.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import io.zaltabex.di.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import okio.Path.Companion.toPath

object DataStoreFactory {
	private val lock = Any()

	private var dataStore: DataStore<Preferences>? = null

	/**
	 * Returns a fresh wrapper on each call, but every wrapper shares the one DataStore held here.
	 */
	fun getOrCreateDataStore(producePath: () -> String): PlatformDataStore =
		synchronized(lock) {
			// producePath is used only on the first call; later paths are ignored, since one file
			// may back only one active DataStore.
			if (dataStore != null) {
				return DataStoreWrapper(dataStore!!)
			}

			// Shares the IO scope registered under this key, so the DataStore lives as long as
			// that scope.
			val applicationScope =
				ServiceLocator.getOrPutWithKey("IoDispatcherCoroutineScope") {
					CoroutineScope(Dispatchers.IO + SupervisorJob())
				}

			dataStore =
				PreferenceDataStoreFactory.createWithPath(
					scope = applicationScope,
					produceFile = { producePath().toPath() },
				)
			return DataStoreWrapper(checkNotNull(dataStore))
		}

	/**
	 * Shares the lock and instance with getOrCreateDataStore, so either call returns the same
	 * DataStore.
	 */
	internal fun getOrCreateActualDataStore(producePath: () -> String): DataStore<Preferences> =
		synchronized(lock) {
			if (dataStore != null) {
				return dataStore!!
			}

			val applicationScope =
				ServiceLocator.getOrPutWithKey("IoDispatcherCoroutineScope") {
					CoroutineScope(Dispatchers.IO + SupervisorJob())
				}

			dataStore =
				PreferenceDataStoreFactory.createWithPath(
					scope = applicationScope,
					produceFile = { producePath().toPath() },
				)
			return dataStore!!
		}
}

/**
 * File name for the preferences store.
 */
internal const val DATA_STORE_FILENAME = "compose.builder.preferences_pb"
