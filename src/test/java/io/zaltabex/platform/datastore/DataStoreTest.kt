package io.zaltabex.platform.datastore

import java.nio.file.Files
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class DataStoreTest {
    /**
     * Each test gets a fresh temporary folder, so no values carry over between tests.
     */
    private val store = DataStoreFactory.getOrCreateDataStore {
        Files.createTempDirectory("prefs").resolve(DATA_STORE_FILENAME).toString()
    }

    @Test
    fun `put and get a string, a boolean and an int`() = runBlocking {
        store.putString("name", "zaltabex")
        store.putBoolean("dark", true)
        store.putInt("count", 3)

        assertEquals("zaltabex", store.getString("name"))
        assertEquals(true, store.getBoolean("dark"))
        assertEquals(3, store.getInt("count"))
        assertNull(store.getString("never-set"))
    }

    @Test
    fun `observeString emits the value and then the changed value`() = runBlocking {
        store.putString("theme", "light")
        // first completes on the first emission. Changing the value only after that ensures
        // "light" is seen before "dark".
        val first = CompletableDeferred<Unit>()
        val values = async { store.observeString("theme").onEach { first.complete(Unit) }.take(2).toList() }
        first.await()
        store.putString("theme", "dark")

        // The timeout makes a missing emission fail the test instead of hanging it.
        assertEquals(listOf("light", "dark"), withTimeout(5_000) { values.await() })
    }

    @Test
    fun `remove drops a key of every type and clear empties the store`() = runBlocking {
        store.putString("s", "v")
        store.putBoolean("b", false)
        store.putInt("i", 1)
        // remove works the same for string, boolean and int keys.
        listOf("s", "b", "i").forEach { store.remove(it) }
        assertNull(store.getString("s"))
        assertNull(store.getBoolean("b"))
        assertNull(store.getInt("i"))

        store.putString("s", "v")
        store.putInt("i", 2)
        store.clear()
        assertNull(store.getString("s"))
        assertNull(store.getInt("i"))
    }
}
