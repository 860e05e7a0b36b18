package com.brirolia.stub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.Normalizer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Stand-in for the app's content backend and the SDK's server, which can't be had here: a small HTTP
 * server (the JDK's com.sun.net.httpserver) on a loopback port that answers every endpoint the app
 * and the SDK call, each answer computed from the request and the data files in stubs/data
 * (one JSON per kind, with fr/en variants of the text fields). Media URLs point at the server itself
 * (BASE/media/<file>, served from stubs/data/media: tiny placeholders, solid-colour PNGs, silent WAVs
 * and an MP4 with no track).
 *
 * A test starts it in-process ([start] returns the base URL, [stop]) and reads back what reached it:
 * [requests], [statistics] (bodies POSTed to /sdk/statistics), [logLines] (lines POSTed to
 * /sdk/logs) and [uploads] (multipart POSTs to /files/upload). [main] runs it as its own process.
 */
class ContentServer @JvmOverloads constructor(private val port: Int = 0, private val dataDir: File = defaultDataDir()) {

    /** One request that reached the server: method, path as sent and decoded query parameters. */
    data class Request(val method: String, val path: String, val params: Map<String, String>) {
        override fun toString() = "$method $path" + if (params.isEmpty()) "" else params.entries.joinToString("&", "?")
    }

    /** One part of a multipart upload; [text] is its content read as UTF-8. */
    data class Part(val name: String, val filename: String?, val contentType: String?, val size: Int, val text: String)

    /** One multipart POST: its text fields (parts without filename) and all its parts. */
    data class Upload(val params: Map<String, String>, val parts: List<Part>)

    private class Failure(val code: Int, message: String) : Exception(message)

    private class Reply(val code: Int, val body: ByteArray, val type: String)

    val requests: MutableList<Request> = CopyOnWriteArrayList()
    val statistics: MutableList<String> = CopyOnWriteArrayList()
    val logLines: MutableList<String> = CopyOnWriteArrayList()
    val uploads: MutableList<Upload> = CopyOnWriteArrayList()

    lateinit var baseUrl: String
        private set

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    private val languages = items("languages.json").asJsonArray.map { it.asJsonObject }
    private val langs = languages.map { it["code"].asString.lowercase() }
    private val districts = items("districts.json").asJsonArray.map { it.asJsonObject }
    private val pois = items("pois.json").asJsonArray.map { it.asJsonObject }
    private val sections = items("personages.json").asJsonArray.map { it.asJsonObject }
    private val personages = sections.flatMap { s -> s["personages"].asJsonArray.map { it.asJsonObject to s } }
    private val chronologies = items("chronologies.json").asJsonArray.map { it.asJsonObject }
    private val events = chronologies.flatMap { c -> c["events"].asJsonArray.map { c["year"].asString to it.asJsonObject } }
    private val partners = items("partners.json").asJsonArray
    private val htmlViews = items("html_views.json").asJsonObject
    private val ratings = items("rating.json").asJsonArray.map { it.asJsonObject }

    private fun items(name: String): JsonElement =
        JsonParser.parseString(File(dataDir, name).readText()).asJsonObject["items"]

    /** Starts listening on 127.0.0.1 (port 0: a free one) and returns the base URL, e.g. http://127.0.0.1:PORT. */
    fun start(): String {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        executor = Executors.newCachedThreadPool { Thread(it, "content-server").apply { isDaemon = true } }
        http.executor = executor
        http.createContext("/") { handle(it) }
        http.start()
        server = http
        baseUrl = "http://127.0.0.1:${http.address.port}"
        return baseUrl
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val path = exchange.requestURI.path
            val params = parseQuery(exchange.requestURI.rawQuery)
            requests.add(Request(exchange.requestMethod, path, params))
            route(path.trimEnd('/').ifEmpty { "/" }, params, exchange)
        } catch (e: Failure) {
            json(e.code, error(e.code, e.message ?: ""))
        } catch (e: Exception) {
            json(500, error(500, e.toString()))
        }
        exchange.responseHeaders.add("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        exchange.responseBody.use { it.write(reply.body) }
    }

    private fun route(path: String, params: Map<String, String>, exchange: HttpExchange): Reply {
        val lang = lang(params["locale"])
        return when (path) {
            "/districts" -> json(200, JsonArray().also { a -> districts.forEach { a.add(district(it, lang)) } })
            "/districts/get" -> json(200, district(byId(districts, id(params, "id"), lang, "Quartier", "District"), lang))
            "/pois/get" -> json(200, poi(byId(pois, id(params, "id"), lang, "Lieu", "Place"), lang))
            "/personages" -> json(200, JsonArray().also { a ->
                sections.forEach { s ->
                    a.add(obj("section" to loc(s["section"], lang),
                        "personages" to JsonArray().also { p -> s["personages"].asJsonArray.forEach { p.add(personage(it.asJsonObject, s, lang)) } }))
                }
            })
            "/chronologies" -> json(200, JsonArray().also { a ->
                chronologies.forEach { c ->
                    val year = c["year"].asString
                    a.add(obj("year" to c["year"], "events" to JsonArray().also { e -> c["events"].asJsonArray.forEach { e.add(event(year, it.asJsonObject, lang)) } }))
                }
            })
            "/languages" -> json(200, loc(JsonArray().also { a -> languages.forEach { a.add(it) } }, lang))
            "/partners" -> json(200, loc(partners, lang))
            "/favorites" -> json(200, obj(
                "pois" to JsonArray().also { a -> ids(params, "poi_ids").mapNotNull { id -> pois.find { it.int("id") == id } }.forEach { a.add(poi(it, lang)) } },
                "personages" to JsonArray().also { a ->
                    ids(params, "personage_ids").mapNotNull { id -> personages.find { it.first.int("id") == id } }.forEach { a.add(personage(it.first, it.second, lang)) }
                }))
            "/search_data" -> json(200, obj(
                "personages" to JsonArray().also { a ->
                    personages.forEach { (p, _) -> a.add(obj("id" to p["id"], "name" to loc(p["name"], lang), "function" to loc(p["function"], lang))) }
                },
                "dates" to JsonArray().also { a -> events.map { it.first }.distinct().sorted().forEach { a.add(it) } }))
            "/search" -> search(params, lang)
            "/html_views" -> json(200, obj("content" to htmlView(params, lang)))
            "/get_html_content.php" -> Reply(200, htmlView(params, lang).asString.toByteArray(), "text/html; charset=utf-8")
            "/sdk/texts" -> {
                val locale = params["locale"] ?: "fr_FR"
                val texts = items("texts_${lang}_${lang.uppercase()}.json")
                json(200, obj("asked" to JsonPrimitive(locale), "texts" to texts))
            }
            "/sdk/rating" -> {
                val campaign = params["campaign_id"]?.let { byId(ratings, id(params, "campaign_id"), lang, "Campagne", "Campaign") } ?: ratings.first()
                json(200, loc(campaign, lang))
            }
            "/sdk/statistics" -> {
                val body = String(exchange.requestBody.readBytes(), Charsets.UTF_8)
                val sent = try {
                    JsonParser.parseString(body).asJsonObject
                } catch (e: Exception) {
                    throw Failure(400, message(lang, "Corps JSON attendu", "JSON body expected"))
                }
                statistics.add(body)
                json(200, JsonObject().also { o -> sent.entrySet().forEach { (k, v) -> o.addProperty(k, if (v.isJsonArray) v.asJsonArray.size() else 1) } })
            }
            "/sdk/logs" -> {
                val lines = String(exchange.requestBody.readBytes(), Charsets.UTF_8).lines().filter { it.isNotBlank() }
                logLines.addAll(lines)
                json(200, obj("lines" to JsonPrimitive(lines.size)))
            }
            "/files/upload" -> upload(exchange, lang)
            else -> {
                val name = path.removePrefix("/media/")
                val file = File(dataDir, "media/$name")
                if (path.startsWith("/media/") && name.matches(Regex("[A-Za-z0-9_-]+\\.[a-z0-9]+")) && file.isFile) {
                    Reply(200, file.readBytes(), mediaTypes[file.extension] ?: "application/octet-stream")
                } else {
                    throw Failure(404, message(lang, "Page introuvable : $path", "Not found: $path"))
                }
            }
        }
    }

    /**
     * The POIs that match every filter given: query (a case- and accent-insensitive part of the POI's
     * name; empty means none), personage_id (the character's POIs) and dates[i] (POIs linked to an
     * event of one of those years).
     */
    private fun search(params: Map<String, String>, lang: String): Reply {
        val query = params["query"]?.takeIf { it.isNotBlank() }?.let { fold(it) }
        val personage = params["personage_id"]?.let { personageById(id(params, "personage_id"), lang) }
        val dates = list(params, "dates").toSet()
        val found = pois.filter { p ->
            val id = p.int("id")
            (query == null || fold(loc(p["name"], lang).asString).contains(query)) &&
                (personage == null || personage.first["pois"].asJsonArray.any { it.asInt == id }) &&
                (dates.isEmpty() || events.any { (year, e) -> year in dates && e.int("poi") == id })
        }
        return json(200, obj("personage" to personage?.let { personage(it.first, it.second, lang) },
            "pois" to JsonArray().also { a -> found.forEach { a.add(poi(it, lang)) } }))
    }

    private fun personageById(id: Int, lang: String) = personages.find { it.first.int("id") == id }
        ?: throw Failure(404, message(lang, "Personnage introuvable (id $id)", "Character not found (id $id)"))

    private fun htmlView(params: Map<String, String>, lang: String): JsonElement {
        val name = params["name"] ?: throw Failure(400, message(lang, "Paramètre name manquant", "Missing name parameter"))
        return htmlViews[name]?.let { loc(it, lang) } ?: throw Failure(404, message(lang, "Page introuvable : $name", "Page not found: $name"))
    }

    /** Keeps the params and parts of a multipart/form-data POST; answers with what it kept. */
    private fun upload(exchange: HttpExchange, lang: String): Reply {
        val boundary = Regex("boundary=\"?([^\";]+)\"?").find(exchange.requestHeaders.getFirst("Content-Type") ?: "")?.groupValues?.get(1)
            ?: throw Failure(400, message(lang, "Corps multipart/form-data attendu", "multipart/form-data body expected"))
        // ISO-8859-1 keeps one char per byte, so sizes and file contents survive the split
        val body = String(exchange.requestBody.readBytes(), Charsets.ISO_8859_1)
        val parts = body.split("--$boundary").drop(1).takeWhile { !it.startsWith("--") }.map { chunk ->
            val head = chunk.removePrefix("\r\n").substringBefore("\r\n\r\n")
            val content = chunk.removePrefix("\r\n").substringAfter("\r\n\r\n").removeSuffix("\r\n")
            Part(Regex("(?<![a-z])name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: "",
                Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1),
                Regex("(?i)content-type: *(.+)").find(head)?.groupValues?.get(1)?.trim(),
                content.length, String(content.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8))
        }
        val upload = Upload(parts.filter { it.filename == null }.associate { it.name to it.text }, parts)
        uploads.add(upload)
        return json(200, obj(
            "params" to JsonObject().also { o -> upload.params.forEach { (k, v) -> o.addProperty(k, v) } },
            "files" to JsonArray().also { a ->
                parts.filter { it.filename != null }.forEach { a.add(obj("name" to JsonPrimitive(it.name), "filename" to JsonPrimitive(it.filename), "size" to JsonPrimitive(it.size))) }
            }))
    }

    private fun district(d: JsonObject, lang: String): JsonObject {
        val id = d.int("id")
        val own = pois.filter { it.int("district") == id }
        val ownIds = own.map { it.int("id") }
        return obj("id" to d["id"], "location" to d["location"], "audio_file" to loc(d["audio_file"], lang),
            "picture" to loc(d["picture"], lang), "edges" to d["edges"], "name" to loc(d["name"], lang),
            "introduction" to loc(d["introduction"], lang),
            "chronology" to JsonArray().also { a ->
                events.filter { (_, e) -> e.int("district") == id || e.int("poi") in ownIds }.forEach { (year, e) -> a.add(event(year, e, lang)) }
            },
            "medias" to medias(d["medias"], lang),
            "pois" to JsonArray().also { a -> own.forEach { a.add(poi(it, lang)) } })
    }

    private fun poi(p: JsonObject, lang: String): JsonObject {
        val parent = districts.first { it.int("id") == p.int("district") }
        val suggest = p.int("suggest")?.let { id -> pois.first { it.int("id") == id } }
        return obj("id" to p["id"], "location" to p["location"], "name" to loc(p["name"], lang),
            "parent_name" to loc(parent["name"], lang), "parent_edges" to parent["edges"],
            "audio_file" to loc(p["audio_file"], lang), "medias" to medias(p["medias"], lang),
            "suggest" to suggest?.let { obj("id" to it["id"], "name" to loc(it["name"], lang), "location" to it["location"]) },
            "more" to medias(p["more"], lang), "more_audio_file" to loc(p["more_audio_file"], lang))
    }

    private fun personage(c: JsonObject, section: JsonObject, lang: String): JsonObject {
        val ids = c["pois"].asJsonArray.map { it.asInt }
        return obj("id" to c["id"], "vignette" to image(c["vignette"], lang), "classification" to loc(section["section"], lang),
            "name" to loc(c["name"], lang), "function" to loc(c["function"], lang), "period" to loc(c["period"], lang),
            "medias" to medias(c["medias"], lang),
            "pois" to JsonArray().also { a -> ids.forEach { id -> a.add(poi(pois.first { it.int("id") == id }, lang)) } },
            "audio_file" to loc(c["audio_file"], lang))
    }

    private fun event(year: String, e: JsonObject, lang: String): JsonObject {
        val district = e.int("district")?.let { id -> districts.first { it.int("id") == id } }
        val poi = e.int("poi")?.let { id -> pois.first { it.int("id") == id } }
        return obj("year" to JsonPrimitive(year), "display_date" to loc(e["display_date"], lang), "text" to loc(e["text"], lang),
            "link_district" to district?.get("id"), "name_district" to district?.let { loc(it["name"], lang) },
            "link_poi" to poi?.get("id"), "name_poi" to poi?.let { loc(it["name"], lang) }, "audio_file" to loc(e["audio_file"], lang))
    }

    private fun medias(list: JsonElement?, lang: String): JsonElement {
        if (list == null || list.isJsonNull) return JsonNull.INSTANCE
        return JsonArray().also { a ->
            list.asJsonArray.map { it.asJsonObject }.forEach { m ->
                a.add(obj("type" to m["type"], "text" to loc(m["text"], lang),
                    "images" to m["images"]?.takeIf { it.isJsonArray }?.let { i -> JsonArray().also { out -> i.asJsonArray.forEach { out.add(image(it, lang)) } } },
                    "video" to loc(m["video"], lang)))
            }
        }
    }

    private fun image(i: JsonElement?, lang: String): JsonElement {
        if (i == null || i.isJsonNull) return JsonNull.INSTANCE
        val o = i.asJsonObject
        return obj("id" to o["id"], "url" to loc(o["url"], lang), "caption" to loc(o["caption"], lang),
            "credentials" to loc(o["credentials"], lang), "audio_file" to loc(o["audio_file"], lang))
    }

    /**
     * The data in the asked language: each {"fr":..,"en":..} becomes its text in [lang] (the first
     * language's when missing) and each "media/<file>" an URL on this server.
     */
    private fun loc(e: JsonElement?, lang: String): JsonElement = when {
        e == null || e.isJsonNull -> JsonNull.INSTANCE
        e.isJsonObject && e.asJsonObject.size() > 0 && langs.containsAll(e.asJsonObject.keySet()) ->
            loc(e.asJsonObject[lang] ?: e.asJsonObject[langs.first()], lang)
        e.isJsonObject -> JsonObject().also { o -> e.asJsonObject.entrySet().forEach { (k, v) -> o.add(k, loc(v, lang)) } }
        e.isJsonArray -> JsonArray().also { a -> e.asJsonArray.forEach { a.add(loc(it, lang)) } }
        e.asJsonPrimitive.isString && e.asString.startsWith("media/") -> JsonPrimitive("$baseUrl/${e.asString}")
        else -> e
    }

    /** "en_EN" gives "en"; a missing or unknown locale gives the first language (fr). */
    private fun lang(locale: String?) = locale?.take(2)?.lowercase()?.takeIf { it in langs } ?: langs.first()

    private fun message(lang: String, fr: String, en: String) = if (lang == "en") en else fr

    private fun byId(list: List<JsonObject>, id: Int, lang: String, fr: String, en: String) =
        list.find { it.int("id") == id } ?: throw Failure(404, message(lang, "$fr introuvable (id $id)", "$en not found (id $id)"))

    private fun id(params: Map<String, String>, key: String): Int = params[key]?.toIntOrNull()
        ?: throw Failure(400, message(lang(params["locale"]), "Paramètre $key manquant ou invalide", "Missing or wrong $key"))

    /** A list parameter: key[0], key[1]... (or key[]), in index order. */
    private fun list(params: Map<String, String>, key: String): List<String> =
        params.entries.mapNotNull { (k, v) -> Regex(Regex.escape(key) + "\\[(\\d*)]").matchEntire(k)?.let { (it.groupValues[1].toIntOrNull() ?: 0) to v } }
            .sortedBy { it.first }.map { it.second }

    private fun ids(params: Map<String, String>, key: String) = list(params, key).mapNotNull { it.toIntOrNull() }

    private fun JsonObject.int(key: String): Int? = get(key)?.takeUnless { it.isJsonNull }?.asInt

    companion object {
        private val mediaTypes = mapOf("png" to "image/png", "wav" to "audio/wav", "mp4" to "video/mp4")

        /** stubs/data under the working directory, or the system property stub.data.dir. */
        fun defaultDataDir() = File(System.getProperty("stub.data.dir") ?: "stubs/data")

        /** Runs the server as its own process: args [port [dataDir]]; prints the base URL once it listens. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = ContentServer(args.getOrNull(0)?.toInt() ?: 0, args.getOrNull(1)?.let { File(it) } ?: defaultDataDir())
            val url = server.start()
            Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
            println(url)
            System.out.flush()
            Thread.currentThread().join()
        }

        private fun parseQuery(raw: String?): Map<String, String> {
            val params = LinkedHashMap<String, String>()
            raw?.split("&")?.filter { it.isNotEmpty() }?.forEach {
                params[URLDecoder.decode(it.substringBefore("="), "UTF-8")] = URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
            }
            return params
        }

        private fun obj(vararg fields: Pair<String, JsonElement?>) = JsonObject().also { o -> fields.forEach { (k, v) -> o.add(k, v ?: JsonNull.INSTANCE) } }

        private fun json(code: Int, body: JsonElement) = Reply(code, body.toString().toByteArray(Charsets.UTF_8), "application/json; charset=utf-8")

        private fun error(code: Int, message: String) =
            obj("error" to obj("code" to JsonPrimitive(code), "silent" to JsonPrimitive(false), "message" to JsonPrimitive(message)))

        /** Lower case, without accents, œ/æ spelt out, hyphens and apostrophes as spaces. */
        private fun fold(s: String) = Normalizer.normalize(s.lowercase().replace("œ", "oe").replace("æ", "ae"), Normalizer.Form.NFD)
            .replace(Regex("\\p{M}+"), "").replace(Regex("[-'’]"), " ")
    }
}
