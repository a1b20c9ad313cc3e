/*
 * Draws a mask bitmap with a paint whose BitmapShader samples a separate source bitmap. Nothing is
 * drawn until both bitmaps are set, and the intrinsic size comes from the mask alone.
 */
package com.vallenex.android.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class MaskedDrawable extends Drawable {

    private Bitmap mBitmap;

    private Bitmap mMaskBitmap;
    private Paint mPaint;

    public MaskedDrawable() {
    }

    public MaskedDrawable(Bitmap bitmap, Bitmap mask) {
        this();
        setBitmap(bitmap);
        setMaskBitmap(mask);
    }

    public void setBitmap(Bitmap bitmap) {
        // A fresh Paint on every call, so an alpha set earlier through setAlpha is reset to
        // opaque.
        mPaint = new Paint();
        mBitmap = bitmap;
        // CLAMP repeats the source's edge pixels wherever the mask reaches past the source bitmap.
        BitmapShader shader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPaint.setShader(shader);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Set the mask bitmap, which is drawn using the shader of the source bitmap.
     *
     * @param bitmap the mask bitmap
     */
    public void setMaskBitmap(Bitmap bitmap) {
        mMaskBitmap = bitmap;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        int mRadius = bounds.width();
        int mRadius2 = bounds.height();
    }

    @Override
    public void draw(Canvas canvas) {
        if (mBitmap != null && mMaskBitmap != null) {
            // Drawn at the canvas origin at the mask's own pixel size; the bounds' position and
            // size aren't applied.
            canvas.drawBitmap(mMaskBitmap, 0, 0, mPaint);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // don't support filtering
    }

    @Override
    public int getIntrinsicWidth() {
        // Without a mask, falls back to Drawable's default of -1, meaning no intrinsic width.
        return mMaskBitmap != null ? mMaskBitmap.getWidth() : super.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mMaskBitmap != null ? mMaskBitmap.getHeight() : super.getIntrinsicHeight();
    }

}
