/*
 * Callback that receives a license response as one string.
 */
package com.telvinex.OSMPPlayerImpl.OSMPLicenseManager;

public interface OnLicenseResponseListener {
    void onResponse(String response);
}
