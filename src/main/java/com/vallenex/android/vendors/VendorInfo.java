/*
 * Supplies device identifiers and key-handler registration through one lazily created static
 * VendorInfo instance. Each static entry point calls initProvider when no instance exists yet,
 * then delegates to the matching protected method. The base methods return empty strings and
 * register nothing, and setImpl installs a different instance.
 */
package com.vallenex.android.vendors;

import android.content.Context;
import android.net.Uri;

/**
 * Extendable class to add vendor-specific information to the framework
 */
public class VendorInfo {

    public interface KeyRegistry {
        void connect(int keyCode, Uri intentURI);
    }

    private static final String HW_INFO_PROVIDER_IMPL = "com.vallenex.android.vendors.VendorInfoImpl";
    private static VendorInfo impl;

    protected Context mContext;

    public static VendorInfo initProvider(Context context) {
        if (impl == null) {
            try {
                // Class.forName also runs the named class's static initialization; a plain
                // VendorInfo is created here only when that class can't be found.
                Class.forName(HW_INFO_PROVIDER_IMPL);
            } catch (ClassNotFoundException e) {
                impl = new VendorInfo();
            }
            impl.init(context);
        }

        return impl;
    }

    protected void init(Context context) {
        mContext = context;
    }

    public static String getMac(Context context) {
        if (impl == null) {
            initProvider(context);
        }
        return impl.getMac();
    }

    public static String getCasId(Context context) {
        if (impl == null) {
            initProvider(context);
        }
        return impl.getCasId();
    }

    public static String getSerialNumber(Context context) {
        if (impl == null) {
            initProvider(context);
        }
        return impl.getSerialNumber();
    }

    /**
     * initProvider does set-up only while impl is null, so it doesn't pass an instance installed
     * here to init.
     */
    public static void setImpl(VendorInfo impl) {
        VendorInfo.impl = impl;
    }

    public static void registerKeyHandler(Context context, int keycode, String intentURI, KeyRegistry registry) {
        if (impl == null) {
            initProvider(context);
        }

        impl.registerKeyHandler(keycode, intentURI, registry);
    }

    protected String getCasId() {
        return "";
    }

    protected String getMac() {
        return "";
    }

    protected String getSerialNumber() {
        return "";
    }

    protected void registerKeyHandler(int keyCode, String intentURI, KeyRegistry registry) {
    }
}
