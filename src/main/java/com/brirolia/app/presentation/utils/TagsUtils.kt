/*
 * Turns each screen view and user event into a named KPI given to APStatsManager.sendKpi. The id
 * or code that goes with it becomes an optional text value.
 */
package com.brirolia.app.presentation.utils

import com.milerix.manager.stats.APStatsManager
import com.milerix.manager.stats.entities.APKpi

/**
 * Records each screen view and user event as a KPI of the SDK statistics. The KPIs are kept in
 * prefs and sent with the next statistics request.
 */
object TagsUtils {

    /**
     * A value of any type is sent as its toString, so an id of 0 still becomes "0". Without a
     * value, the KPI value stays null.
     */
    private fun register(name: String, value: Any? = null) {
        APStatsManager.sendKpi(APKpi(name, value?.toString()))
    }

    /*-------------------------*/
    /** ******* Views ******** */
    /*-------------------------*/

    fun registerViewMap() = register("view_map")
    /**
     * The names of views start with view_ and those of events with event_, so the two groups can
     * be told apart by name alone.
     */
    fun registerViewNavigation() = register("view_navigation")
    fun registerViewDistrictList() = register("view_district_list")
    /**
     * For example, registerViewDistrictDetail(12) sends the KPI view_district_detail with the
     * value "12".
     */
    fun registerViewDistrictDetail(districtId: Int) = register("view_district_detail", districtId)
    fun registerViewPoi() = register("view_poi")
    /**
     * Here the value is the image id, not a screen id.
     */
    fun registerViewCredit(imageId: Int) = register("view_credit", imageId)
    fun registerViewCharacters() = register("view_characters")
    fun registerViewCharacterDetail(characterId: Int) = register("view_character_detail", characterId)
    fun registerViewChronology() = register("view_chronology")
    fun registerViewFavorites() = register("view_favorites")
    fun registerViewNews() = register("view_news")
    fun registerViewBibliography() = register("view_bibliography")
    fun registerViewLegalNotice() = register("view_legal_notice")
    fun registerViewPartners() = register("view_partners")
    fun registerViewAbout() = register("view_about")
    fun registerViewSearch() = register("view_search")
    fun registerViewSearchResults() = register("view_search_results")

    /*-------------------------*/
    /** ******* Events ******* */
    /*-------------------------*/

    fun registerEventSelectDistrict(districtId: Int) = register("event_select_district", districtId)
    /**
     * Names the same poi id as view events do, but is recorded as a separate KPI name.
     */
    fun registerEventSelectPoi(poiId: Int) = register("event_select_poi", poiId)
    /**
     * The language code is passed on exactly as given, with no change of case.
     */
    fun registerEventLanguage(code: String) = register("event_language", code)
    fun registerEventShare(id: Int) = register("event_share", id)
    /**
     * Play and stop are separate KPIs that carry the same id.
     */
    fun registerEventAudioPlay(id: Int) = register("event_audio_play", id)
    fun registerEventAudioStop(id: Int) = register("event_audio_stop", id)
    fun registerEventLaunchGps(poiId: Int) = register("event_launch_gps", poiId)
    fun registerEventAddFavorite(poiId: Int) = register("event_add_favorite", poiId)
    fun registerEventRemoveFavorite(poiId: Int) = register("event_remove_favorite", poiId)
    /**
     * An event without an argument carries a null value.
     */
    fun registerEventChronology() = register("event_chronology")
    fun registerEventPartnerWebsite(partnerId: Int) = register("event_partner_website", partnerId)
    fun registerEventRateApp() = register("event_rate_app")
    fun registerEventFacebook() = register("event_facebook")
    fun registerEventSearchReset() = register("event_search_reset")
    fun registerEventSearchApply() = register("event_search_apply")
}
