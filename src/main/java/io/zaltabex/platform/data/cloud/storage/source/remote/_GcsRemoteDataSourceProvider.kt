package io.zaltabex.platform.data.cloud.storage.source.remote

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

internal class _GcsRemoteDataSourceProvider : ClassProvider<GcsRemoteDataSource> {
	override fun create(_ktorfit: Ktorfit): GcsRemoteDataSource =
		_GcsRemoteDataSourceImpl(
			_baseUrl = _ktorfit.baseUrl,
			_httpClient = _ktorfit.httpClient,
			_helper = KtorfitConverterHelper(_ktorfit),
		)
}
