/*
 * Holds the project's shared values as compile-time constants in the companion object of the
 * Constants interface, so code reads them as Constants.NAME without any instance or implementing
 * class. Almost all are strings, most of them lowercase snake-case keys, with three integers and
 * five two-letter language codes. Each is a const val, so its value is inlined into the code that
 * uses it when that code is compiled, and a changed value reaches a caller only after the caller
 * is rebuilt.
 */
package com.brirolia.app.presentation.utils

/**
 * Constants defined used all over the project
 */
interface Constants {

    companion object {

        /**
         * These three strings differ from one another, so a value put under one is never read back
         * under another; sender and receiver must use the same constant for the text to match.
         */
        const val EXTRA_MAIL = "extra_mail"
        const val EXTRA_USER = "extra_user"
        const val EXTRA_HOME = "extra_home"

        /**
         * Each of these strings is only a name; if data is saved under one, renaming the string
         * leaves what was saved under the old text unread.
         */
        const val SHARED_PREF_USER = "shared_pref_user"
        const val SHARED_PREF_TOKEN = "shared_pref_token"
        const val SHARED_LAUNCH_COUNT = "shared_launch_count"

        /**
         * The three codes are distinct integers but are not in counting order: REQUEST_LOST is 2
         * and REQUEST_REGISTRATION is 3. Code comparing against them can tell them apart only
         * while they differ, so a new code must not reuse 1, 2 or 3.
         */
        const val REQUEST_CALL_PHONE = 1
        const val REQUEST_REGISTRATION = 3
        const val REQUEST_LOST = 2

        const val APP_LINK = "app_link"

        const val CHOOSE_LANGUAGE = "choose_language"
        const val ENABLE = "enable"

        /**
         * There is one path segment here for each of the five language codes FR, ES, EN, IT and DE
         * declared further down.
         */
        const val NEWS_URL_FR = "actualites"
        const val NEWS_URL_EN = "news"
        const val NEWS_URL_ES = "noticias"
        const val NEWS_URL_IT = "attualita"
        const val NEWS_URL_DE = "neuigkeiten"
        /**
         * The base has no trailing slash and the segments above have no leading one, so joining
         * them needs a separator added between the two.
         */
        const val NEWS_URL_BASE = "https://history-walk.example"

        // Keys
        const val STRING_APP_NAME = "App Name"

        /**
         * From here on the values are text keys, not the displayed text; STRING_APP_NAME just
         * above is the one that breaks the lowercase snake-case pattern, holding capitals and a
         * space.
         */
        const val STRING_ERROR = "error"
        const val STRING_ERROR_INVALID_TOKEN = "invalid_token"
        const val STRING_ERROR_NO_CONNECTION = "no_connection"

        const val STRING_EXIT_APP = "exit_app"

        const val STRING_NO_DATA = "no_data"

        const val CHANGE_LANGUAGE_TITLE = "change_language_title"
        const val CHANGE_LANGUAGE_TEXT = "change_language_text"

        /**
         * HOME_TITLE and STRING_HOME_TITLE below hold the same text, so both names look up the
         * same entry, and changing one value without the other splits them.
         */
        const val HOME_TITLE = "home_title"
        const val HOME_SEARCH_PLACEHOLDER = "home_search_placeholder"

        const val STRING_HOME_TITLE = "home_title"
        const val STRING_HOME_SUBTITLE = "home_subtitle"

        const val STRING_MENU_FAVORITES_TITLE = "menu_favorites_title"
        const val STRING_MENU_DISCOVER_TITLE = "menu_discover_title"
        const val STRING_MENU_DISCOVER_SUBTITLE = "menu_discover_subtitle"
        const val STRING_MENU_CHRONOLOGY_TITLE = "menu_chronology_title"
        const val STRING_MENU_CHRONOLOGY_SUBTITLE  ="menu_chronology_subtitle"
        const val STRING_MENU_BIBLIOGRAPHY_TITLE = "menu_bibliography_title"
        const val STRING_MENU_CHARACTERS_TITLE =  "menu_characters_title"
        const val STRING_MENU_CHARACTERS_SUBTITLE =  "menu_characters_subtitle"
        const val STRING_MENU_NEWS_TITLE = "menu_news_title"
        const val STRING_MENU_NEWS_SUBTITLE = "menu_news_subtitle"
        const val STRING_STRING_MENU_ABOUT_TITLE = "menu_about_title"
        const val STRING_MENU_PARTNERS_TITLE = "menu_partners_title"

        const val FAVORITES_TITLE = "favorites_title"
        const val FAVORITES_SEGMENT_1 = "favorites_segment_1"
        const val FAVORITES_SEGMENT_2 = "favorites_segment_2"
        const val NO_FAVORITES_POIS = "no_favorites_pois"
        const val NO_FAVORITES_CHARACTERS = "no_favorites_characters"
        const val FAV_POI_REMOVED = "fav_poi_removed"
        const val FAV_CHAR_REMOVED = "fav_char_removed"

        const val CHRONOLOGY_TITLE = "chronology_title"
        const val CHRONOLOGY_NOT_FOUND = "chronology_not_found"

        const val BIBLIOGRAPHY_TITLE = "bibliography_title"
        const val STRING_DISTRICT_BIBLIOGRAPHY = "district_bibliography"

        const val CHARACTERS_TITLE =  "characters_title"
        const val CHARACTERS_LIST_COUNT_SINGULAR =  "characters_list_count_singular"
        const val CHARACTERS_LIST_COUNT =  "characters_list_count"
        const val CHARACTERS_SEARCH_PLACEHOLDER =  "characters_search_placeholder"
        const val CHARACTERS_SEARCH_NO_RESULT =  "characters_search_no_result"
        const val CHARACTERS_LIST_INTRO =  "characters_list_intro"
        const val CHARACTER_DETAIL_POIS_TITLE = "character_detail_pois_title"

        /**
         * NEWS_TITLE holds the same text as STRING_MENU_NEWS_TITLE, so both names resolve to one
         * key until either value is edited.
         */
        const val NEWS_TITLE = "menu_news_title"

        const val ABOUT_TITLE = "about_title"
        const val ABOUT_BY = "about_by"
        const val ABOUT_LEGALS = "about_legals"
        const val ABOUT_LIKE_IT = "about_like_it"
        const val ABOUT_TEXT = "about_text"
        const val ABOUT_WEBSITE = "about_website"
        const val ABOUT_REVOLUTION = "about_revolution"
        /**
         * ABOUT_WEBSITE_URL is a key like its neighbours, not an address; any address comes from
         * whatever the key resolves to.
         */
        const val ABOUT_WEBSITE_URL = "about_website_url"
        const val ABOUT_RATE = "about_rate"
        const val ABOUT_RATE_APP = "about_rate_app"

        const val LIST_INTRO = "list_intro"

        const val LEGAL_TITLE = "legal_title"

        const val INTRO_TITLE = "intro_title"
        const val INTRO_CONTENT = "intro_content"
        const val INTRO_BUTTON = "intro_button"

        const val INTRO_POIS = "intro_pois"
        const val INTRO_DISTRICTS = "intro_districts"

        const val POI_MORE_TITLE = "poi_more_title"
        const val POI_DETAIL_MORE_TITLE = "poi_detail_more_title"

        const val POI_SUGGEST_TITLE = "poi_suggest_title"

        /**
         * These six keys pair plural and singular forms: DISTRICTS with DISTRICT, POIS with POI,
         * RESULTS with RESULT.
         */
        const val DISTRICTS = "districts"
        const val DISTRICT = "district"
        const val POIS = "pois"
        const val POI = "poi"
        const val RESULTS = "results"
        const val RESULT = "result"

        const val HERE_YOU_ARE = "here_you_are"
        const val SEARCH_AND = "search_and"
        const val SEARCH_IN = "search_in"
        const val SEARCH_LOOKED_FOR = "search_looked_for"
        const val SEARCH_NO_RESULTS = "search_no_results"
        const val SEARCH_NO_RESULTS_TITLE = "search_no_results_title"

        const val PARTNERS_TITLE = "partners_title"

        const val MAP_CENTER_OUTSIDE_TEXT = "map_center_outside_text"
        const val MAP_CENTER_OUTSIDE_TITLE = "map_center_outside_title"
        const val MAP_CENTER_DISABLED_TEXT = "map_center_disabled_text"
        const val MAP_CENTER_DISABLED_TITLE = "map_center_disabled_title"
        const val MAP_GEOLOC_POPIN_TEXT = "map_geoloc_popin_text"
        const val MAP_GEOLOC_POPIN_TITLE = "map_geoloc_popin_title"

        const val ITINERARY = "itinerary"

        const val SEARCH_TITLE = "search_title"
        const val SEARCH_WHAT = "search_what"
        const val SEARCH_WHAT_PLACEHOLDER = "search_what_placeholder"
        const val SEARCH_WHO = "search_who"
        const val SEARCH_WHO_PLACEHOLDER = "search_who_placeholder"
        const val SEARCH_WHEN = "search_when"
        const val SEARCH_OK = "search_ok"
        const val SEARCH_RESET = "search_reset"

        // Login / logout

        const val STRING_LOGIN_MAIL = "login_mail"
        /**
         * The STRING_ prefix appears only on the Kotlin names of the login and logout constants;
         * their values start directly with login_ or logout_.
         */
        const val STRING_LOGIN_PASSWORD = "login_password"
        const val STRING_LOGIN_VALIDATE = "login_validate"
        const val STRING_LOGIN_PASSWORD_LOST = "login_password_lost"
        const val STRING_LOGIN_CREATE_ACCOUNT = "login_create_account"
        const val STRING_LOGIN_OR = "login_or"
        const val STRING_LOGIN_TITLE = "login_title"
        const val STRING_LOGOUT_TITLE = "logout_title"
        const val STRING_LOGOUT_CANCEL = "logout_cancel"
        const val STRING_LOGOUT_VALID = "logout_valid"
        const val STRING_LOGOUT_DESCRIPTION = "logout_description"

        // Register
        const val STRING_REGISTER_LICENCE = "register_licence_number"
        /**
         * STRING_REGISTER_LICENCE is the one register constant whose value,
         * register_licence_number, carries a word its name lacks, so look it up by the value, not
         * the name.
         */
        const val STRING_REGISTER_NAME = "register_name"
        const val STRING_REGISTER_FIRSTNAME = "register_firstname"
        const val STRING_REGISTER_BIRTHDATE = "register_birthdate"
        const val STRING_REGISTER_MAIL = "register_mail"
        const val STRING_REGISTER_PASSWORD_CONFIRM = "register_password_confirm"
        const val STRING_REGISTER_PASSWORD = "register_password"
        const val STRING_REGISTER_TITLE = "register_title"
        const val STRING_REGISTER_VALIDATE = "register_validate"
        const val STRING_REGISTER_POPIN_TITLE = "register_popin_title"
        const val STRING_REGISTER_POPIN_DESCRIPTION = "register_popin_description"


        const val STRING_OFFLINE_POPIN_TITLE = "offline_popin_title"
        const val STRING_OFFLINE_POPIN_DESCRIPTION = "offline_popin_description"

        const val STRING_PASSWORD_LOST_TITLE = "password_lost_title"
        const val STRING_PASSWORD_LOST_MAIL = "password_lost_mail"
        const val STRING_PASSWORD_LOST_VALIDATE = "password_lost_validate"
        const val STRING_PASSWORD_LOST_SENT = "password_lost_sent"

        const val STRING_REGISTER_SENT = "register_sent"
        const val STRING_FORM_MANDATORY = "form_mandatory"
        const val STRING_USER_NOT_FOUND = "user_not_found"

        const val STRING_SUCCESS_GENERIC = "success_occured"
        const val ERROR_OCCURRED = "error_occurred"

        // Languages
        const val FR = "fr"
        /**
         * Together with FR just above, these are lowercase two-letter language codes, the same
         * five languages the news path segments cover.
         */
        const val ES = "es"
        const val EN = "en"
        const val IT = "it"
        const val DE = "de"

        /**
         * Only three language names are declared against five codes: none exists for Italian or
         * German.
         */
        const val FRENCH = "french"
        const val ENGLISH = "english"
        const val SPANISH = "spanish"

        // Default
        const val OK = "ok"
        /**
         * OK and CANCEL hold lowercase key text in the same form as the other keys, not the words
         * as they would be shown.
         */
        const val CANCEL = "cancel"

        // Shared pref
        const val SHARED_PREFS_FILE = "shared_prefs_file"

        /**
         * SHARE_TEXT sits after SHARED_PREFS_FILE but holds key text in the same snake-case form
         * as the Keys group; its placement does not make it a preference name.
         */
        const val SHARE_TEXT = "share_text"
    }

}
