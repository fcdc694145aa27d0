package io.zaltabex.platform.geo

/**
 * Geolocation information.
 *
 * @property ip The IP address, empty by default.
 * @property countryFlag The country flag, empty by default.
 */
data class GeoInfo(
    val ip: String = "",
    val countryFlag: String = "",
)
