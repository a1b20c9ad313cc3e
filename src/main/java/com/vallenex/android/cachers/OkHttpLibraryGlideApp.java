/*
 * Glide module that, when Glide registers components, builds one OkHttp client with a disk cache
 * in the app cache directory and uses it to load every GlideUrl, then adds SVG decoding, drawable
 * transcoding and encoding. The client lives in a static field so the static clearCache can reach
 * it.
 */
package com.vallenex.android.cachers;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.caverock.androidsvg.SVG;
import com.vallenex.android.svg.SvgDecoder;
import com.vallenex.android.svg.SvgDrawableTranscoder;
import com.vallenex.android.svg.SvgEncoder;
import com.vallenex.android.utils.ItvLog;

import java.io.InputStream;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

@GlideModule
public class OkHttpLibraryGlideApp extends AppGlideModule {

    @SuppressWarnings("unused")
    public static final String TAG = "OkHttpLibraryGlideApp";

    /**
     * Written by registerComponents and read by clearCache; stays null until Glide has initialized
     * this module.
     */
    private static OkHttpClient client;

    // Loads Glide URLs through an OkHttp client with a disk cache and adds SVG support.
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        client = new OkHttpClient.Builder()
                .cache(new Cache(context.getCacheDir(), 250 * 1024 * 1024)) //250M
                .build();
        // replace drops any loaders already registered for GlideUrl to InputStream, so network
        // image loads go through this client only.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
        // Registering SVG Decoder
        registry.register(SVG.class, PictureDrawable.class, new SvgDrawableTranscoder())
                .prepend(SVG.class, new SvgEncoder(glide.getBitmapPool(),glide.getArrayPool()) )
                .append(InputStream.class, SVG.class, new SvgDecoder());
    }

    /**
     * Evicts all entries from the OkHttp disk cache, if the client has been created.
     */
    public static void clearCache() {
        // Called before Glide initialization there is no cache to clear.
        if (client == null) {
            return;
        }
        // Delete the okhttp cache
        try {
            // evictAll can throw IOException; it is caught and logged so clearing never fails the
            // caller.
            client.cache().evictAll();
        } catch (Exception e) {
            ItvLog.d(TAG, "clearCache() failed: "+ e.getMessage());
        }
    }
}
