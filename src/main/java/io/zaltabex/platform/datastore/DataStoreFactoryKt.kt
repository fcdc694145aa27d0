@file:JvmName("DataStoreFactoryKt")

package io.zaltabex.platform.datastore

/**
 * File name for the preferences store.
 */
internal const val DATA_STORE_FILENAME = "compose.builder.preferences_pb"
