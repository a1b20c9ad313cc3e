/*
 * Resolves external references met in an SVG. Images are fetched over HTTP and decoded to a
 * Bitmap, and font family names are mapped to Android system typefaces.
 */
package com.vallenex.android.svg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;

import com.caverock.androidsvg.SVGExternalFileResolver;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SvgFileResolver extends SVGExternalFileResolver
{
    @Override
    public Bitmap resolveImage(String url)
    {
        return getBitmapFromURL(url);
    }

    public Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // The connect timeout is 60 seconds. Any IOException from connecting or reading yields
            // null instead of an image.
            connection.setConnectTimeout(60000);
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public Typeface resolveFont(String fontFamily, int fontWeight, String fontStyle) {
        String family = "sans-serif";
        // "Roboto Condensed" maps to sans-serif-condensed. "Roboto" and every other family use
        // sans-serif. Weight and style are ignored, and the style is always NORMAL.
        switch (fontFamily) {
            case "Roboto":
                family = "sans-serif";
                break;
            case "Roboto Condensed":
                family = "sans-serif-condensed";
                break;

        }
        return Typeface.create(family, Typeface.NORMAL);
    }
}
