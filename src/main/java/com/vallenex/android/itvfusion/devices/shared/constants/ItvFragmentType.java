/*
 * Names each kind of screen fragment the app can show, from live TV and VOD to downloads, settings
 * and UI component demo screens.
 */
package com.vallenex.android.itvfusion.devices.shared.constants;

public enum ItvFragmentType {
    LIVE_TV,
    VOD,
    VOD_FILTERS,
    REMOTE,
    MAIN,
    DETAILS,
    SEARCH,
    RECORDINGS,
    RECORDINGS_LIST,
    MULTISCREEN,
    SCHEDULES,
    SOURCES,
    RECOMMENDATIONS,
    ABOUT,
    CAST,
    APP_LIBRARY,
    VOD_STOREFRONT,
    MX_DETAILS_INFO,
    NAV_DRAWER,
    SETTINGS,
    DOWNLOADS,
    SETTINGS_DOWNLOAD,
    NO_SERVICE,
    NO_RESULTS,
    UI_COMPONENTS,
    UI_CHIPS,
    UI_PROGRESS_INDICATORS,
    UI_TAGS,
    UI_BUTTONS
}
