/* Stand-in for the device DRM client library (libViewRightVideoMarkClient.so): empty, it only lets PlayerFeatures.loadNativeLibs load it. */
