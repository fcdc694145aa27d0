package io.zaltabex.platform.update

import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class SelfUpdateTest {
    private fun days(vararg dates: String) = dates.map { ChangelogDay(it, listOf(ChangelogEntry(text = it))) }

    @Test
    fun `a manifest with only a version takes the defaults`() {
        val manifest = Json.decodeFromString<UpdateManifest>("""{"version":"2.1.0"}""")

        // Every field except version takes its default, and the changelog is empty.
        assertEquals(UpdateManifest(version = "2.1.0"), manifest)
        assertEquals(emptyList<ChangelogDay>(), manifest.changelogFor("en"))
    }

    @Test
    fun `changelogFor takes the language, else es, else the first`() {
        val manifest = Json.decodeFromString<UpdateManifest>(
            """{"version":"2.1.0","mac":{"url":"https://updates.invalid/app.zip"},"changelog":{
                "en":[{"date":"en-day","entries":[{"text":"en-day"}]}],
                "es":[{"date":"es-day","entries":[{"text":"es-day"}]}]}}""",
        )
        assertEquals(days("en-day"), manifest.changelogFor("en"))
        // There is no "de", so the "es" changelog is used.
        assertEquals(days("es-day"), manifest.changelogFor("de"))
        // mapOf keeps insertion order, so "fr" is the first entry when "es" is missing.
        val withoutSpanish = manifest.copy(changelog = mapOf("fr" to days("fr-day"), "en" to days("en-day")))
        assertEquals(days("fr-day"), withoutSpanish.changelogFor("de"))
    }

    @Test
    fun `currentDesktopOs names this machine's OS`() {
        // This expects LINUX, so it passes only on a Linux machine.
        assertEquals(DesktopOs.LINUX, currentDesktopOs())
    }

    @Test
    fun `installUpdate needs a macOS artifact and an installed app bundle`() {
        // A missing macOS artifact is reported before the install location is checked.
        val noArtifact = assertThrows<IllegalStateException> { runBlocking { installUpdate(UpdateManifest("2.1.0")) } }
        assertEquals("No macOS artifact in the update manifest", noArtifact.message)

        // The .invalid domain never resolves, so no real download can happen.
        val manifest = UpdateManifest("2.1.0", mac = PlatformArtifact("https://updates.invalid/app.zip"))
        val notInBundle = assertThrows<IllegalStateException> { runBlocking { installUpdate(manifest) } }
        assertEquals("Could not determine where the app is installed", notInBundle.message)
    }
}
