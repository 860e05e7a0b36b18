/*
 * Turns each backend GET endpoint into an RxJava 1 Observable that emits one parsed entity or list
 * and then completes, or ends in a single error with a user-facing message. Each public method
 * builds an APWSRequest inside Observable.create, so no request is sent until subscription, and
 * every new subscription sends a new request. A listener built by generateHandler turns the
 * network callbacks into subscriber calls. The object and list variants parse the body with the
 * shared gson instance. Any unusable body is passed to handleError, which tries to read a server
 * error payload before falling back to a generic localized text.
 */
package com.brirolia.app.data.manager.remote

import android.util.Log
import com.milerix.manager.text.APTextManager
import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.APWSManager.HttpMethod.GET
import com.milerix.manager.ws.APWSRequest
import com.milerix.manager.ws.OnAPWSCallListener
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.brirolia.app.data.entity.CharacterEntity
import com.brirolia.app.data.entity.ChronologyEntity
import com.brirolia.app.data.entity.DistrictEntity
import com.brirolia.app.data.entity.ErrorEntity
import com.brirolia.app.data.entity.LanguageEntity
import com.brirolia.app.data.entity.POIEntity
import com.brirolia.app.data.entity.PartnerEntity
import com.brirolia.app.data.entity.SearchDataEntity
import com.brirolia.app.data.entity.SearchResultEntity
import com.brirolia.app.presentation.utils.LocaleManager
import org.json.JSONObject
import rx.Observable
import rx.Subscriber

class ApiManagerImpl : ApiManager {

    /**
     * Read once, on the first request that has no explicit locale, then reused for the life of
     * this instance.
     */
    private val defaultLocale by lazy { LocaleManager.getLocale() }

    // Falls back to the app locale when no locale is given
    private fun APWSRequest.addLocale(locale: String?) {
        addGetParam("locale", locale ?: defaultLocale)
    }

    /**
     * Common listener for every endpoint: the no-connection callback becomes an error with the
     * localized "no_connection" text, and response parsing is left to onResponseListener.
     * methodName is used only in log output.
     */
    private fun <T> generateHandler(subscriber: Subscriber<in T>,
                                          methodName: String, onResponseListener: (APWSRequest, Any) -> Unit): OnAPWSCallListener {
        return object: OnAPWSCallListener() {
            /**
             * The cache content and timestamp passed here are not used, so an offline call always
             * ends in an error.
             */
            override fun onNoConnection(request: APWSRequest, cacheContent: String, cacheTimestamp: Long) {
                super.onNoConnection(request, cacheContent, cacheTimestamp)
                Log.d("DEV", "$methodName onNoConnection")

                subscriber.onError(Throwable(APTextManager.getString("no_connection")))
            }

            /**
             * The superclass is called first, and then the endpoint-specific lambda, which must
             * itself call onNext/onCompleted or route to handleError.
             */
            override fun onResponse(request: APWSRequest, response: Any) {
                super.onResponse(request, response)

                onResponseListener(request, response)
            }

            /**
             * The raw error body is handed to handleError so a server-supplied message can reach
             * the subscriber.
             */
            override fun onError(request: APWSRequest, httpCode: Int, responseContent: String) {
                super.onError(request, httpCode, responseContent)

                handleError(subscriber, methodName, responseContent)

                subscriber.onError(Throwable(APTextManager.getString("error_occurred")))
            }
        }
    }

    /**
     * T is reified, so T::class.java is available inside the lambda; this works only for
     * non-generic response types.
     */
    private inline fun <reified T> generateObjectHandler(subscriber: Subscriber<in T>,
                                          methodName: String): OnAPWSCallListener {
        return generateHandler(subscriber, methodName, {
            _,
            response ->
            try {
                val result = gson.fromJson<T>(response.toString(), T::class.java)
                // Only a non-null parse result is emitted and completes the stream. An empty body,
                // JSON null or a parse exception is routed to handleError with the raw body.
                if (result != null) {
                    subscriber.onNext(result)
                    subscriber.onCompleted()
                } else {
                    handleError(subscriber, methodName, response)
                }
            } catch (e: Exception) {
                Log.e("ApiManagerImpl", "onResponse: $methodName: ", e)
                handleError(subscriber, methodName, response)
            }
        })
    }

    /**
     * Same flow as generateObjectHandler but for JSON arrays. An empty array parses to an empty
     * list and still emits and completes.
     */
    private inline fun <reified T> generateObjectListHandler(subscriber: Subscriber<in List<T>>,
                                          methodName: String): OnAPWSCallListener {
        return generateHandler(subscriber, methodName, {
            _,
            response ->
            try {
                Log.d("ApiManagerImpl", "generateObjectListHandler: ${T::class.java.simpleName}")
                // The anonymous TypeToken keeps the full List<T> type so Gson builds elements of T
                // rather than generic maps.
                val type = object : TypeToken<List<T>>() {}.type
                val result = gson.fromJson<List<T>>(response.toString(), type)
                if (result != null) {
                    subscriber.onNext(result)
                    subscriber.onCompleted()
                } else {
                    handleError(subscriber, methodName, response)
                }
            } catch (e: Exception) {
                Log.e("ApiManagerImpl", "onResponse: $methodName: ", e)
                handleError(subscriber, methodName, response)
            }
        })
    }

    /**
     * Every method below follows the same order: create the request with its handler, add
     * parameters, add the locale, then send. The handler must be attached at construction so
     * callbacks reach this subscriber.
     */
    override fun getDistricts(locale: String?): Observable<List<DistrictEntity>> {
        return Observable.create<List<DistrictEntity>>({
            subscriber ->
            val request = APWSRequest(GET, "/districts/", generateObjectListHandler(subscriber, "/districts/"))

            request.addLocale(locale)

            // Called inside the create block, so the request fires once for each subscription.
            APWSManager.doRequest(request)
        })
    }

    override fun getLanguages(locale: String?): Observable<List<LanguageEntity>> {
        return Observable.create<List<LanguageEntity>>({
            subscriber ->
            val request = APWSRequest(GET, "/languages", generateObjectListHandler(subscriber, "/languages"))

            request.addLocale(locale)

            APWSManager.doRequest(request)
        })
    }

    override fun getCharacters(locale: String?): Observable<List<CharacterEntity.SectionEntity>> {
        return Observable.create<List<CharacterEntity.SectionEntity>>({
            subscriber ->
            val request = APWSRequest(GET, "/personages/", generateObjectListHandler(subscriber, "/personages/"))

            request.addLocale(locale)

            APWSManager.doRequest(request)
        })
    }

    /**
     * Fetches a single point of interest; the id goes out as an "id" query parameter next to the
     * locale.
     */
    override fun getPOI(id: Int, locale: String?): Observable<POIEntity> {
        return Observable.create<POIEntity>({
            subscriber ->
            val request = APWSRequest(GET, "/pois/get", generateObjectHandler(subscriber, "/pois/get"))

            request.addGetParam("id", id)

            request.addLocale(locale)

            APWSManager.doRequest(request)
        })
    }

    override fun getChronologies(locale: String?): Observable<List<ChronologyEntity>> {
        return Observable.create<List<ChronologyEntity>>({
            subscriber ->
            val request = APWSRequest(GET, "/chronologies", generateObjectListHandler(subscriber, "/chronologies"))

            request.addLocale(locale)

            APWSManager.doRequest(request)
        })
    }

    /**
     * Same shape as getPOI but against the districts endpoint.
     */
    override fun getDistrict(id: Int, locale: String?): Observable<DistrictEntity> {
        return Observable.create<DistrictEntity>({
            subscriber ->
            val request = APWSRequest(GET, "/districts/get", generateObjectHandler(subscriber, "/districts/get"))

            request.addGetParam("id", id)

            request.addLocale(locale)

            APWSManager.doRequest(request)
        })
    }

    /**
     * The response is an object holding two arrays, so it is parsed by hand instead of through the
     * list handler.
     */
    override fun getFavorites(poiIds: List<Int>, characterIds: List<Int>, locale: String?): Observable<Pair<List<POIEntity>, List<CharacterEntity>>> {
        return Observable.create<Pair<List<POIEntity>, List<CharacterEntity>>>({
            subscriber ->
            val request = APWSRequest(GET, "/favorites/", generateHandler<Pair<List<POIEntity>, List<CharacterEntity>>>(subscriber, "favorites", {
                _,
                response ->
                try {
                    // json["pois"] and json["personages"] throw when a key is missing; the catch
                    // below then routes the body to handleError.
                    val json = JSONObject(response.toString())
                    val poiType = object : TypeToken<List<POIEntity>>() {}.type
                    val poiList = gson.fromJson<List<POIEntity>>(json["pois"].toString(), poiType)
                    val personageType = object : TypeToken<List<CharacterEntity>>() {}.type
                    // The "personages" key feeds the character list; the second list is parsed
                    // with its own TypeToken for the same generic-type reason as in the list
                    // handler.
                    val characterList = gson.fromJson<List<CharacterEntity>>(json["personages"].toString(), personageType)

                    subscriber.onNext(Pair(poiList, characterList))
                    subscriber.onCompleted()
                } catch (e: Exception) {
                    Log.e("ApiManagerImpl", "onResponse: /favorites/: ", e)
                    handleError(subscriber, "/favorites/", response)
                }
            }))

            // Both id lists are sent even when empty; how a list is encoded into the query is left
            // to APWSRequest.
            request.addGetParam("poi_ids", poiIds)
            request.addGetParam("personage_ids", characterIds)

            request.addLocale(locale)

            APWSManager.doRequest(request)
        })
    }

    override fun getPartners(locale: String?): Observable<List<PartnerEntity>> {
        return Observable.create<List<PartnerEntity>>({
            subscriber ->
            val request = APWSRequest(GET, "/partners/", generateObjectListHandler(subscriber, "/partners/"))

            request.addLocale(locale)

            APWSManager.doRequest(request)
        })
    }

    override fun getSearchData(locale: String?): Observable<SearchDataEntity> {
        return Observable.create<SearchDataEntity>({
            subscriber ->
            val request = APWSRequest(GET, "/search_data", generateObjectHandler(subscriber, "/search_data"))

            request.addLocale(locale)

            APWSManager.doRequest(request)
        })
    }

    /**
     * Each filter is optional and only non-null ones are sent. For example, query "x" with
     * characterId and dates null sends only query=x and locale.
     */
    override fun search(query: String?, characterId: Int?, dates: List<String>?, locale: String?): Observable<SearchResultEntity> {
        return Observable.create<SearchResultEntity>({
            subscriber ->
            val request = APWSRequest(GET, "/search", generateObjectHandler(subscriber, "/search"))

            if (query != null) {
                request.addGetParam("query", query)
            }
            if (characterId != null) {
                request.addGetParam("personage_id", characterId)
            }
            if (dates != null) {
                request.addGetParam("dates", dates)
            }

            request.addLocale(locale)

            APWSManager.doRequest(request)
        })
    }

    /**
     * The endpoint returns an object, and only its "content" field is emitted, as a string.
     */
    override fun getHtmlView(name: String, locale: String?): Observable<String> {
        return Observable.create<String>({
            subscriber ->
            val request = APWSRequest(GET, "/html_views", generateHandler<String>(subscriber, "/html_views", { _, response ->
                try {
                    val json = JSONObject(response.toString())
                    // A missing "content" key throws, which leads to handleError with the name
                    // included in the log label.
                    val content = json["content"].toString()

                    subscriber.onNext(content)
                    subscriber.onCompleted()
                } catch (e: Exception) {
                    Log.e("ApiManagerImpl", "onResponse: /html_views?name=$name: ", e)
                    handleError(subscriber, "/html_views?name=$name: ", response)
                }
            }))

            request.addGetParam("name", name)

            request.addLocale(locale)

            APWSManager.doRequest(request)
        })
    }

    /**
     * Tries to read the body as an ErrorEntity and, if that works, uses its message as the error
     * text. A null parse or an exception falls back to the localized "error_occurred" text. Each
     * path calls onError exactly once.
     */
    internal fun <T> handleError(subscriber: Subscriber<in T>, methodName: String, response: Any) {
        try {
            Log.e("ApiManagerImpl", "handleError: $response")
            // An empty body parses to null here and takes the generic branch; a body that is not
            // an error object but is valid JSON still parses into an ErrorEntity.
            val error = gson.fromJson<ErrorEntity>(response.toString(), ErrorEntity::class.java)
            if (error != null) {
                subscriber.onError(Throwable(error.getMessage()))
            } else {
                subscriber.onError(Throwable(APTextManager.getString("error_occurred")))
            }
        } catch (e: Exception) {
            Log.e("ApiManagerImpl", methodName, e)
            subscriber.onError(Throwable(APTextManager.getString("error_occurred")))
        }
    }

    /**
     * Maps camelCase Kotlin fields to snake_case JSON keys, for example personageId to
     * personage_id. serializeNulls only affects output when objects are written to JSON, while
     * this class only reads.
     */
    internal val gson: Gson = GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .serializeNulls()
                .create()

}
