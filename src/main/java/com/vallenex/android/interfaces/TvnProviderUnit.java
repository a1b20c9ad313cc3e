/*
 * Declares a Parcelable unit holding a single provider identifier and its namespaced key.
 */
package com.vallenex.android.interfaces;

import android.os.Parcelable;

public interface TvnProviderUnit extends
        Parcelable {

    String TVN_PROVIDER_ID = "TvnProviderUnit.tvn_provider_id";

    String getTvnProviderId();
}
