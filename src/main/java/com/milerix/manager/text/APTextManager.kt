/*
 * Keeps a JSON table of localized strings read from files in the app's internal files directory
 * and fills placeholders in them on lookup. init copies bundled files from assets/strings into
 * that directory, then initialisation picks country and language from preferences or the device
 * locale and loads the matching file, falling back to the default file. Changing or removing the
 * custom locale reloads, then fetches texts from the web service if the online configuration marks
 * the text component active. The response is written under a filename built from the server's
 * "asked" locale and reloaded. country and language are lateinit, so initialisation must run
 * before requestResource.
 */
package com.milerix.manager.text

import android.content.res.AssetManager

import androidx.core.util.AtomicFile

import com.milerix.APModuleManagerBase
import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.APWSRequest
import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.utils.APPrefUtils

import java.io.File
import java.io.FileOutputStream
import java.util.Locale

import org.json.JSONObject

import timber.log.Timber

object APTextManager: APModuleManagerBase() {

    lateinit var country: String
    lateinit var language: String

    /**
     * Starts as "apnl_strings_fr_fr.json" and is used only when no file exists for the current
     * language and country.
     */
    private var defaultFilename: String = getFilename("fr_FR")
    /**
     * Replaced whole by each successful loadFile; while empty, every getString returns its key
     * unchanged.
     */
    var strings = JSONObject()

    // Matches placeholders such as ##NAME##, replaced in order by getString(key, vararg)
    private val regex = Regex("##([A-Z_]+)##")

    fun init() {
        Timber.i("init")
        // Assets are copied first so the first load can find the bundled files.
        loadAssetResourcesIntoInternalStorage()
        initialisation()
    }

    fun setCustomLocale(ctry: String, lang: String) {
        Timber.i("setCustomLocale with langage : $lang and country : $ctry")
        // Written before initialisation because it reads these values back.
        APPrefUtils.writeString("AP_PREFS_COUNTRY", ctry)
        APPrefUtils.writeString("AP_PREFS_LANGUAGE", lang)
        initialisation()
        askForRequestResource()
    }

    fun removeCustomLocale() {
        Timber.i("removeCustomLocale")
        APPrefUtils.remove("AP_PREFS_COUNTRY")
        APPrefUtils.remove("AP_PREFS_LANGUAGE")

        initialisation()
        askForRequestResource()
    }

    fun initialisation() {
        Timber.i("initialisation")
        country = APPrefUtils.readString("AP_PREFS_COUNTRY", null) ?: Locale.getDefault().country
        language = APPrefUtils.readString("AP_PREFS_LANGUAGE", null) ?: Locale.getDefault().language
        loadResourceBalancer()
    }

    private fun getFilename(suffix: String): String {
        // Lowercased, so "fr_FR" and "FR_fr" both give "apnl_strings_fr_fr.json".
        return  "apnl_strings_$suffix.json".toLowerCase()
    }

    fun setDefaultFilename(locale: String) {
        defaultFilename = getFilename(locale)
    }

    fun requestResource() {
        var request = APWSRequest(APWSManager.HttpMethod.GET, "/sdk/texts", object : OnAPWSCallListener() {
            override fun onResponse(request: APWSRequest, response: Any) {
                (response as? String)?.let {
                    Timber.i("Response $response" )
                    val json = JSONObject(it)
                    val locale = json.getString("asked")
                    val jsonStr = json.getJSONObject("texts").toString()
                    // The filename comes from the server's locale, not the one sent, e.g. "de_DE"
                    // gives apnl_strings_de_de.json.
                    val fileName = getFilename(locale)
                    val path = context.filesDir.absolutePath + "/$fileName"
                    // The canonical parent must be filesDir itself, so a locale containing "/" or
                    // ".." cannot place the file elsewhere; such responses are logged and dropped.
                    if (!isInFilesDir(path)) {
                        Timber.e("Invalid locale received: $locale")
                        return
                    }
                    writeAtomicFile(path, jsonStr)
                    // Loads the new file only if it matches the current language and country;
                    // otherwise the same fallback as any other load applies.
                    initialisation()
                }
            }

            override fun onError(request: APWSRequest, httpCode: Int, responseContent: String) {
                Timber.e( "Error $httpCode : $responseContent" )
            }
        })
        request.isSdkRequest = true
        // Sent as language then country, e.g. "fr_FR".
        request.addGetParam("locale", "${language}_${country}")
        APWSManager.doRequest(request)
    }

    fun askForRequestResource() {
        // A missing configuration or component counts as off.
        val textManagerOn =
            onlineConfiguration?.components?.textManager?.active ?: false

        if(textManagerOn)
            requestResource()
    }

    fun getString(key: String): String {
        var string = key
        if (strings.has(key))
            string = strings.getString(key)

        return string
    }

    fun getString(key: String, parameters: HashMap<String, String>): String {
        var string = getString(key)

        for ((key, value) in parameters) {
            // Names are uppercased, so {"name": "Ann"} fills every ##NAME##; matching is
            // case-sensitive.
            string = string.replace("##${key.toUpperCase()}##", value, false)
        }

        return string
    }

    fun getString(key: String, vararg value: String): String {
        var string = getString(key)
        for (v in value)
            // Each value fills the first remaining placeholder, so ("A","B") on "##X## ##Y##"
            // gives "A B"; surplus values are ignored. Values go in as they are, "$" included.
            string = regex.replaceFirst(string, Regex.escapeReplacement(v))

        return string
    }

    /**
     * Returns false only when neither file exists, and strings then keeps its previous content.
     */
    private fun loadResourceBalancer(): Boolean {
        Timber.i("loadResourceBalancer")
        if (!loadFile(getFilename("${language}_${country}"))) {
            Timber.d("File ${getFilename("${language}_${country}")} not found")
            return if (!loadFile(defaultFilename)) {
                Timber.d("Default file $defaultFilename not found !")
                false
            } else {
                Timber.d("Default file $defaultFilename found !")
                true
            }

        } else {
            Timber.d("File ${getFilename("${language}_${country}")} found")
        }

        return true
    }

    private fun loadFile(fileName: String): Boolean {
        val path = context.filesDir.absolutePath + "/$fileName"
        if (fileExist(path)) {
            val content = readAtomicFile(path)
            // Malformed JSON throws here, before strings is replaced.
            strings = JSONObject(content)
            return true
        }

        return false
    }

    private fun loadAssetResourcesIntoInternalStorage() {
        val assetManager: AssetManager = context.assets
        assetManager.list("strings")?.let { filenames ->
            for (fileName in filenames) {

                val inputStream = assetManager.open("strings/$fileName")
                val jsonStr = inputStream.use { String(it.readBytes(), Charsets.UTF_8) }
                val path = context.filesDir.absolutePath + "/$fileName"

                // Existing files are kept, so downloaded texts with the same name survive a
                // restart.
                if(!fileExist(path)) {
                    writeAtomicFile(path, jsonStr)
                    Timber.d("Write $fileName from asset to internal storage")
                } else {
                    Timber.d("File $fileName yet present in internal storage")
                }
            }
        } ?: Timber.w("No local file found in assets/strings")
    }


    private fun fileExist(filePath: String): Boolean {
        return File(filePath).exists()
    }

    private fun isInFilesDir(filePath: String): Boolean {
        // canonicalFile resolves ".." segments before the parent is compared.
        val parent = File(filePath).canonicalFile.parentFile ?: return false
        return parent == context.filesDir.canonicalFile
    }

    private fun writeAtomicFile(filePath: String, data: String) {
        val f = File(filePath)
        val af = AtomicFile(f)
        var fo: FileOutputStream? = null
        try {
            // AtomicFile writes beside the target and swaps it in at finishWrite; on failure
            // failWrite discards the partial data and the earlier content stays. Errors are only
            // logged, so callers carry on.
            fo = af.startWrite()
            fo.write(data.toByteArray())
            af.finishWrite(fo)
        } catch (e: Exception) {
            if (fo != null) {
                af.failWrite(fo)
            }
            Timber.e( "Failed to write file: ${f.absolutePath}" )
            e.printStackTrace()
        }
    }

    private fun readAtomicFile(filePath: String): String {
        val f = File(filePath)
        val af = AtomicFile(f)
        // readFully throws if the file is missing, which loadFile rules out by checking first.
        return af.readFully().toString(Charsets.UTF_8)
    }

}
