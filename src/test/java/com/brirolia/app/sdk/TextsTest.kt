/*
 * Checks how the text manager loads strings. The splash copies the bundled locale JSON files from
 * assets into filesDir and loads the current locale's file. When the manager is active, it also
 * refreshes texts from the server. asset reads a bundled file as UTF-8, so it can be compared with
 * its copy.
 */
package com.brirolia.app.sdk

import android.app.Activity
import com.brirolia.app.AppTestBase
import com.milerix.APModuleManagerBase
import com.milerix.manager.text.APTextManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

/** Texts. */
class TextsTest : AppTestBase() {

    private fun asset(name: String) = app.assets.open("strings/$name").readBytes().toString(Charsets.UTF_8)

    @Test
    fun splashCopiesAssetsLoadsLocaleFileAndRefreshesFromServer() {
        server.requests.clear()
        startLauncher<Activity>()
        assertEquals(asset("apnl_strings_fr_fr.json"), File(app.filesDir, "apnl_strings_fr_fr.json").readText())
        // The refresh is asynchronous. It asks for the en_EN locale and saves the answer to the
        // matching file.
        assertTrue(idleUntil { APTextManager.getString("home_title") == "Revolutionary Paris" })
        assertEquals("en_EN", server.requests.single { it.path == "/sdk/texts" }.params["locale"])
        assertTrue(File(app.filesDir, "apnl_strings_en_en.json").readText().contains("Revolutionary Paris"))
    }

    @Test
    fun textManagerOffKeepsAssetTextsFallsBackAndFillsPlaceholders() {
        APModuleManagerBase.onlineConfiguration!!.components.textManager.active = false
        startLauncher<Activity>()
        assertEquals("Discover Paris", APTextManager.getString("home_title"))
        // An unknown key returns itself, and an argument beyond the placeholders is ignored. An
        // argument containing $ is inserted as typed, and the map form fills a named placeholder.
        assertEquals("no_such_key", APTextManager.getString("no_such_key"))
        assertEquals("3 characters", APTextManager.getString("characters_list_count", "3", "4"))
        assertEquals("$3 characters", APTextManager.getString("characters_list_count", "$3"))
        assertEquals("1 character", APTextManager.getString("characters_list_count_singular", hashMapOf("count" to "1")))
        // For a locale with no matching file, the text falls back to another locale's version, and
        // its ##COUNT## marker stays unfilled without arguments.
        APTextManager.setCustomLocale("DE", "de")
        assertEquals("##COUNT## personnages", APTextManager.getString("characters_list_count"))
    }
}
