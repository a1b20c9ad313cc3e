/*
 * Caches an SVG on disk by rasterizing it. The SVG is rendered to a Picture, drawn onto an
 * ARGB_8888 bitmap of the same size and handed to Glide's BitmapEncoder, which writes the file.
 * The bitmap is wrapped with the supplied bitmap pool, and the array pool goes to the
 * BitmapEncoder.
 */
package com.vallenex.android.svg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.caverock.androidsvg.SVG;

import java.io.File;

/**
 * Writes an SVG to cache.
 */
public class SvgEncoder implements ResourceEncoder<SVG> {

    private final BitmapEncoder bitmapEncoder;
    private final BitmapPool bitmapPool;

    public SvgEncoder(BitmapPool bitmapPool, ArrayPool arrayPool) {
        this.bitmapEncoder = new BitmapEncoder(arrayPool);
        this.bitmapPool = bitmapPool;
    }

    /**
     * TRANSFORMED strategy: the disk cache is written from the decoded resource under its own
     * resource key, not under the source key.
     */
    @Override
    public EncodeStrategy getEncodeStrategy(Options options) {
        return EncodeStrategy.TRANSFORMED;
    }

    @Override
    public boolean encode(Resource<SVG> data, File file, Options options) {
        try {
            SVG svg = data.get();
            Picture picture = svg.renderToPicture();
            // The bitmap matches the picture size. For example, a 200x100 document gives a 200x100
            // bitmap at 4 bytes per pixel, which is 80,000 bytes.
            Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
            picture.draw(new Canvas(bitmap));

            return bitmapEncoder.encode(BitmapResource.obtain(bitmap, bitmapPool), file, options);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
