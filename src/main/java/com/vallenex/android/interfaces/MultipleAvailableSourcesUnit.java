/*
 * Parcelable contract reporting which Source kinds an item can be obtained from, and its
 * MainSource.
 */
package com.vallenex.android.interfaces;

import android.os.Parcelable;

public interface MultipleAvailableSourcesUnit extends Parcelable {

    /**
     * This SOURCES differs in prefix from MultipleSourcesUnit.SOURCES. MultipleSources extends
     * both interfaces, so code there must qualify the name, because an unqualified SOURCES is
     * ambiguous.
     */
    String SOURCES = "MultipleAvailableSourcesUnit.sources";

    /**
     * The PRIMARY_SOURCE_* set includes content id, catchup and expiry entries that the
     * MAIN_SOURCE_* set below lacks.
     */
    String PRIMARY_SOURCE_CHANNEL_ID = "MultipleAvailableSourcesUnit.primary_source_channel_id";
    String PRIMARY_SOURCE_CONTENT_ID = "MultipleAvailableSourcesUnit.primary_source_content_id";
    String PRIMARY_SOURCE_CATCHUP_ENABLED = "MultipleAvailableSourcesUnit.primary_source_catchup_enabled";
    String PRIMARY_SOURCE_EXPIRES_DATE_TIME = "MultipleAvailableSourcesUnit.primary_source_expires_date_time";
    String PRIMARY_SOURCE_START_TIME = "MultipleAvailableSourcesUnit.primary_source_start_time";
    String PRIMARY_SOURCE_DURATION = "MultipleAvailableSourcesUnit.primary_source_duration";
    String MAIN_SOURCE_CHANNEL_ID = "MultipleAvailableSourcesUnit.main_source_channel_id";
    String MAIN_SOURCE_START_TIME = "MultipleAvailableSourcesUnit.main_source_start_time";
    String MAIN_SOURCE_DURATION = "MultipleAvailableSourcesUnit.main_source_duration";

    /**
     * Returns an array of kinds. Whether an empty result is an empty array or null is left to
     * implementations.
     */
    MultipleAvailableSources.Source[] getAvailableSources();


    MultipleAvailableSources.MainSource getMainSource();
}
