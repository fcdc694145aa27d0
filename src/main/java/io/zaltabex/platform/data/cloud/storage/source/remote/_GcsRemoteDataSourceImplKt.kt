@file:JvmName("_GcsRemoteDataSourceImplKt")

package io.zaltabex.platform.data.cloud.storage.source.remote

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

/**
 * Passes this Ktorfit's base URL and client, so relative urls resolve against that base.
 */
public fun Ktorfit.createGcsRemoteDataSource(): GcsRemoteDataSource = _GcsRemoteDataSourceImpl(baseUrl, httpClient, KtorfitConverterHelper(this))
