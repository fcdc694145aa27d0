package io.zaltabex.platform.data.cloud.storage.source.remote

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.zaltabex.platform.domain.cloud.storage.model.GcsListResponse
import io.zaltabex.platform.domain.cloud.storage.model.GcsObjectMetadataResponse
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

class _GcsRemoteDataSourceImpl(
	private val _baseUrl: String,
	private val _httpClient: HttpClient,
	private val _helper: KtorfitConverterHelper,
) : GcsRemoteDataSource {
	override suspend fun listObjects(url: String, authorization: String): GcsListResponse {
		val _ext: HttpRequestBuilder.() -> Unit = {
			method = HttpMethod.parse("GET")
			url {
				val baseUrl = _baseUrl
				takeFrom((if(!url.startsWith("http")) baseUrl else "") + url)
			}
			headers {
				// The authorization string is sent verbatim as the header value, so the caller
				// supplies the full scheme prefix.
				append("Authorization", authorization)
			}
		}
		// The non-null assertion throws if the helper returns null instead of a decoded body.
		return _helper.suspendRequest<GcsListResponse>(TypeData.createTypeData("io.zaltabex.platform.domain.cloud.storage.model.GcsListResponse", typeInfo<GcsListResponse>()), _ext)!!
	}

	override suspend fun getObjectMetadata(url: String, authorization: String): GcsObjectMetadataResponse {
		val _ext: HttpRequestBuilder.() -> Unit = {
			method = HttpMethod.parse("GET")
			url {
				val baseUrl = _baseUrl
				takeFrom((if(!url.startsWith("http")) baseUrl else "") + url)
			}
			headers {
				append("Authorization", authorization)
			}
		}
		return _helper.suspendRequest<GcsObjectMetadataResponse>(TypeData.createTypeData("io.zaltabex.platform.domain.cloud.storage.model.GcsObjectMetadataResponse", typeInfo<GcsObjectMetadataResponse>()), _ext)!!
	}

	override suspend fun downloadObject(url: String, authorization: String): HttpResponse {
		val _ext: HttpRequestBuilder.() -> Unit = {
			method = HttpMethod.parse("GET")
			url {
				val baseUrl = _baseUrl
				takeFrom((if(!url.startsWith("http")) baseUrl else "") + url)
			}
			headers {
				append("Authorization", authorization)
			}
		}
		// Requesting HttpResponse itself hands back the response without body conversion.
		return _helper.suspendRequest<HttpResponse>(TypeData.createTypeData("io.ktor.client.statement.HttpResponse", typeInfo<HttpResponse>()), _ext)!!
	}

	override suspend fun deleteObject(url: String, authorization: String): HttpResponse {
		val _ext: HttpRequestBuilder.() -> Unit = {
			method = HttpMethod.parse("DELETE")
			url {
				val baseUrl = _baseUrl
				takeFrom((if(!url.startsWith("http")) baseUrl else "") + url)
			}
			headers {
				append("Authorization", authorization)
			}
		}
		return _helper.suspendRequest<HttpResponse>(TypeData.createTypeData("io.ktor.client.statement.HttpResponse", typeInfo<HttpResponse>()), _ext)!!
	}
}

/**
 * Passes this Ktorfit's base URL and client, so relative urls resolve against that base.
 */
public fun Ktorfit.createGcsRemoteDataSource(): GcsRemoteDataSource = _GcsRemoteDataSourceImpl(baseUrl, httpClient, KtorfitConverterHelper(this))
