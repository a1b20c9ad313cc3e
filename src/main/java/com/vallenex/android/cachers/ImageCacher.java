/*
 * Loads pictures for content items with Glide and either places them in an ImageView or hands them
 * back as a Bitmap inside an Android Message, putting in default posters where no picture can be
 * shown. The public displayImage(ImageRequest) checks the request, takes the URL from the request
 * hash or from the edge manager's thumbnail lookup, then picks the view path (placeholder first,
 * then the network load) or the message path (Bitmap, optional blur, sendToTarget). Failed loads
 * call imageRequest.abort(). Default posters are chosen by restriction, item type and box shape,
 * then kept per resource and size in a map owned by the instance. With a download directory set,
 * saveOfflineContentImage keeps a WEBP copy named from the hash, and message-path load failures
 * read that copy back.
 */
package com.vallenex.android.cachers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.vallenex.android.ItvSession;
import com.vallenex.android.R;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.remotescheduler.ScheduleBrowse;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.Pipeline;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.concurrent.Callable;

/**
 * Class for caching images e.g. caching thumbnails etc.
 */
public class ImageCacher {

    /**
     * Marks "no default poster": getPoster returns null for it, so a TV channel gets no
     * placeholder unless the box shape swaps in another resource.
     */
    public static final int RESOURCE_ID_NULL = -1;
    public static final String TAG = "ImageCacher";

    /**
     * Default posters keyed as "resId_WxH", e.g. "<id>_300x200". Entries are never removed, so one
     * drawable instance is shared by every view that asks for the same resource and size.
     */
    private ArrayMap<String, Drawable> mDefaultDrawables = new ArrayMap<>();
    /**
     * Folder for offline image copies. It is null with the one-argument constructor, which turns
     * off saving in saveOfflineContentImage and the offline fallback of the message path.
     */
    private File mDownloadRootDirAssets;

    private final Context context;

    public ImageCacher(Context ctx) {
        this.context = ctx;
    }

    public ImageCacher(Context ctx, File dir) {
        this.context = ctx;
        mDownloadRootDirAssets = dir;
    }

    /**
     * Does nothing when getDefaultDrawable returns null (null item, blur requested, or no poster).
     * An INVISIBLE view is made visible, but a GONE view stays GONE.
     */
    private void setDefaultImage(final CommonInfo itvObject,
                                 final ImageView imageView, final ImageUsage box,
                                 final boolean blur, int mWidth, int mHeight) {
        Drawable d = getDefaultDrawable(itvObject, box, blur, mWidth, mHeight);
        if (d != null) {
            if (imageView.getVisibility() == View.INVISIBLE) {
                imageView.setVisibility(View.VISIBLE);
            }

            // The cached drawable is shared between views, so it is mutated before use so that
            // state changes made through this view stay on this view.
            imageView.setImageDrawable(d.mutate());
        }
    }

    /**
     * Returns null for a null item or a blurred request. Otherwise a restricted item gets the
     * restricted poster whatever its type, and then the box shape may still replace that choice.
     * The result is a BitmapDrawable scaled to mWidth x mHeight and cached by getPoster.
     */
    public Drawable getDefaultDrawable(final CommonInfo itvObject,
                                       final ImageUsage box,
                                       final boolean blur, int mWidth, int mHeight) {
        if (itvObject == null) {
            return null;
        }

        if (blur) {
            return null;
        }

        Drawable d = null;
        int posterResid;

        if (itvObject.isRestricted()) {
            posterResid = R.drawable.poster_restricted;
        } else {
            switch (itvObject.getType()) {
                case TV_CHANNEL:
                    posterResid = RESOURCE_ID_NULL;
                    break;
                case TV_SCHEDULE:
                    if (itvObject instanceof ScheduleBrowse) {
                        posterResid = R.drawable.default_poster_portrait;
                    } else {
                        // A schedule that is not a ScheduleBrowse gets a plain gray color drawable
                        // at once, with no shape change, no scaling and no caching.
                        d = ContextCompat.getDrawable(context, R.color.gray_80);
                        return d;
                    }
                    break;
                case USER_ACCOUNT:
                    posterResid = R.drawable.log_in_avatar_00;
                    break;
                default:
                    posterResid = R.drawable.default_poster_portrait;
            }
        }

        // Wide box: a width of at least the screen width gives the superhero poster for any item,
        // even a restricted one or a channel that had none. Example on a 1920-wide screen:
        // 1920x540 gives superhero. 600x300 turns only the portrait default into landscape, so an
        // avatar stays an avatar.
        if (mWidth > mHeight) {
            boolean isFullWidth = mWidth >= LayoutUtils.getScreenWidth();
            if (isFullWidth) {
                posterResid = R.drawable.default_poster_superhero;
            } else if (R.drawable.default_poster_portrait == posterResid) {
                posterResid = R.drawable.default_poster_landscape;
            }
        } else if (isDefaultPosterSquare(mWidth, mHeight)) {
            // An exact square replaces any earlier choice, including the restricted poster, the
            // avatar and RESOURCE_ID_NULL.
            posterResid = R.drawable.default_poster_square;
        }

        d = getPoster(posterResid, mWidth, mHeight);
        return d;
    }

  /**
   * On a cache miss the resource is drawn into a bitmap at exactly the requested size by
   * UIUtils.convertToBitmap, wrapped, and stored. Later calls with the same resource and size get
   * the same instance.
   */
  private Drawable getPoster(int posterResId, int mWidth, int mHeight) {
    Drawable d = null;
    if (posterResId != RESOURCE_ID_NULL) {
      String key = posterResId + "_" + mWidth + "x" + mHeight;
      d = mDefaultDrawables.get(key);
      if (d == null) {
          d = new BitmapDrawable(context.getResources(), UIUtils.convertToBitmap(context, posterResId, mWidth, mHeight));
            mDefaultDrawables.put(key, d);
        }
    }
    return d;
  }

    /**
     * Entry point. It decides between the message and view delivery paths and between a plain URL
     * (no item) and a thumbnail lookup (item present).
     */
    public void displayImage(ImageRequest imageRequest) {
        int mWidth = imageRequest.getWidth();
        int mHeight = imageRequest.getHeight();
        Message mCallback = imageRequest.getMessage();
        ImageUsage box = imageRequest.getUsage();
        ImageView iv = imageRequest.getImageView();
        ItvEdgeManager mBO = imageRequest.getEdgeManager();
        CommonInfo itvObject = imageRequest.getItvObject();
        boolean blur = imageRequest.isBlurImageRequested();

        // Checked before the callback check, so a request with a bad size or no edge manager
        // aborts quietly even when it has neither a view nor a message.
        if (mWidth <= 0 || mHeight <= 0 || mBO == null) {
            imageRequest.abort();
            return;
        }

        // At least one way to deliver the result is needed: a Message to send or an ImageView to
        // fill.
        if (mCallback == null && iv == null) {
            throw new IllegalArgumentException(
                    "No callback mechanism is provided. Request message and imageView are null.");
        }

        // With no item, the hash itself is the URL. Here the view wins when both view and message
        // are set. An empty URL still goes to Glide on the view path, but on the message path it
        // aborts.
        if (itvObject == null) {
            String url = imageRequest.getHash();
            if (iv != null) {
                displayImage(imageRequest, url, iv, blur, mWidth, mHeight);
            } else if (TextUtils.isEmpty(url)) {
                imageRequest.abort();
            } else {
                displayImage(imageRequest, url, mCallback, blur, mWidth, mHeight);
            }
            return;
        }



        // The edge manager builds the URL from the item, usage, size and tag filters against its
        // images base URL. A null result means no picture is available.
        String url = getThumbnail(mBO, itvObject, box, mWidth, mHeight, imageRequest.getMandatoryTags(), imageRequest.getOptionalTags());

        // No picture: message callers are aborted, while view callers get the default poster and
        // have the view's cacher tag cleared.
        if (url == null) {
            if (mCallback != null) {
                imageRequest.abort();
            } else {
                setDefaultImage(itvObject, iv, box, blur, mWidth, mHeight);
                iv.setTag(R.id.image_cacher_tag, null);
            }

            return;
        }

        String bitmapName = imageRequest.getHash();
        // With an item, the message wins when both message and view are set, which is the reverse
        // of the no-item branch above.
        if (mCallback != null) {
            // Restricted items are never loaded on the message path. The message is sent with a
            // null obj, so receivers must accept a null Bitmap. A failing send (for example a
            // message with no target handler) is only logged.
            if (itvObject.isRestricted()) {
                try {
                    mCallback.obj = null;
                    mCallback.sendToTarget();
                } catch (Exception e) {
                    ItvLog.d(TAG, "message.sendToTarget() fails: " + e.getMessage());
                }
                return;
            }
            displayImage(imageRequest, url, mCallback, blur, mWidth, mHeight);

        } else {
            displayImage(imageRequest, itvObject, iv, url, bitmapName, blur, box, mWidth, mHeight);
        }
    }

    /**
     * Passes straight through to the edge manager, adding its images base URL.
     */
    public String getThumbnail(ItvEdgeManager mBO, CommonInfo itvObject, ImageUsage box, int mWidth, int mHeight, Collection<String> mandatoryTags, Collection<String> optionalTags) {
        return mBO.getThumbnail(itvObject, box, mWidth, mHeight, mBO.getImagesUrl(), mandatoryTags, optionalTags);
    }

    /**
     * View path for an item: clears any color filter and tags the view with the URL being loaded.
     * A restricted item stops at the restricted poster with no network load. Otherwise the default
     * poster is shown first, and Glide replaces it when the real picture arrives.
     */
    private void displayImage(final ImageRequest imageRequest, final CommonInfo itvObject, final ImageView iv, final String url,
                              final String bitmapName, final boolean blur, ImageUsage box, int mWidth,
                              int mHeight) {
        iv.setColorFilter(null);
        iv.setTag(R.id.image_cacher_tag, url);

        if (itvObject.isRestricted()) {
            // Shown even on a GONE view, since visibility is forced to VISIBLE here.
            Drawable d = getPoster(R.drawable.poster_restricted, mWidth, mHeight);
            iv.setVisibility(View.VISIBLE);
            iv.setImageDrawable(d);
            return;
        }

        setDefaultImage(itvObject, iv, box, blur, mWidth, mHeight);
        displayImage(imageRequest, url, iv, blur, mWidth, mHeight);
    }

    /**
     * Finds the largest power of two that keeps the decoded image at least as big as requested in
     * both dimensions. Example: 2000x1000 raw, 300x200 requested: halves are 1000x500; 1000/1 and
     * 500/1 pass, giving 2; 500 and 250 pass, giving 4; 250 and 125 fail on height, so the result
     * is 4 and the decode is 500x250. Returns 1 when neither raw dimension exceeds the request.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Two passes over the file: the first reads only the dimensions into options, the second
     * decodes with the computed sample size. BitmapFactory returns null if the file cannot be
     * decoded.
     */
    public static Bitmap decodeSampledBitmap(final File file, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /**
     * Downloads the hash URL as a Bitmap, skipping both Glide caches so the copy comes from the
     * network. It is sized by getRequestOptions and stored in the download directory. It needs an
     * edge manager with an images URL even though only the hash is loaded.
     */
    public void saveOfflineContentImage(Context context, final ImageRequest imageRequest) {
        if (imageRequest == null
                || imageRequest.getEdgeManager() == null
                || imageRequest.getEdgeManager().getImagesUrl() == null) {
            return;
        }
        GlideApp.with(context)
                .asBitmap()
                .load(imageRequest.getHash())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .apply(getRequestOptions(imageRequest.getWidth(), imageRequest.getHeight()))
                .into(new CustomTarget<Bitmap>() {

                    // Nothing is kept from the Bitmap, so there is nothing to release.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        imageRequest.abort();
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (mDownloadRootDirAssets != null) {

                            // mkdir creates only the last folder, so the parent of the download
                            // directory must already exist or the copy is silently skipped.
                            if (!mDownloadRootDirAssets.exists() && !mDownloadRootDirAssets.mkdir()) {
                                return;
                            }
                            // The file name is the decimal hashCode of the hash and may be
                            // negative, e.g. "-12345". deleteFile and the offline fallback build
                            // the same name, so all three must change together.
                            File file = new File(mDownloadRootDirAssets, String.valueOf(imageRequest.getHash().hashCode()));
                            writeFile(file, resource);
                        }
                    }
                });
    }

    /**
     * An existing file is left as it is and never refreshed. Compressing and writing run as a LOW
     * priority task on the session's cpu pipeline, not on the calling thread.
     */
    private void writeFile(File file, Bitmap resource) {
        if (!file.exists()) {
            Pipeline cpu = ItvSession.getInstance().getBus().cpu;
            cpu.submit(new Pipeline.Task((Callable<Void>) () -> {
                try (FileOutputStream fos = new FileOutputStream(file);
                     ByteArrayOutputStream bos = new ByteArrayOutputStream()) {

                    // WEBP at quality 95 is compressed into memory first, so the file is written
                    // in a single call.
                    resource.compress(Bitmap.CompressFormat.WEBP, 95, bos);
                    fos.write(bos.toByteArray());
                } catch (Exception e) {
                    // A failed write deletes the partial file, so a later save can try again
                    // instead of being skipped by the exists check.
                    if (file.delete()) {
                        ItvLog.d(TAG, "file caching failed, deleted " + e);
                    }
                }
                return null;
            }, Pipeline.Priority.LOW));

        }
    }

    /**
     * Removes the offline copy saved for this hash, using the same hashCode naming. A null hash
     * does nothing.
     */
    public void deleteFile(ImageRequest imageRequest) {
        String hash = imageRequest.getHash();
        if (hash != null) {
            File file = new File(mDownloadRootDirAssets, String.valueOf(hash.hashCode()));
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Returns the placeholder at its natural size, without the scaling or caching of getPoster.
     */
    public static Drawable getPlaceholderImageSingle(Context context, boolean isLandscape) {
        if (isLandscape) {
            return context.getResources().getDrawable(R.drawable.default_poster_landscape);
        } else {
            return context.getResources().getDrawable(R.drawable.default_poster_portrait);
        }
    }

    /**
     * Draws the superhero poster at exactly the ad's size. Returns null if
     * getResizedVectorDrawable fails.
     */
    public static Drawable getPlaceholderForPageAd(Context context, int width, int height) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.default_poster_superhero);
        Drawable scaledVector = getResizedVectorDrawable(context, drawable, width, height);
        return scaledVector;
    }

    /**
     * Draws the drawable into a new RGB_565 bitmap, which has no alpha, so transparent parts show
     * as black. The bounds of the passed drawable are changed. Any failure, such as a zero or
     * negative size rejected by createBitmap, returns null.
     */
    public static Drawable getResizedVectorDrawable(Context context, Drawable drawable, int width, int height) {
        try {
            Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bm);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return new BitmapDrawable(context.getResources(), bm);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private RequestOptions getRequestOptions(int width, int height) {
        RequestOptions options = new RequestOptions();
        // Sizes of 1 or less keep Glide's default sizing. Example: 300x200 overrides to 300x200,
        // while 0x200 or 1x1 leave the size unset.
        if (width > 1 && height > 1) {
            options.override(width, height);
        }

        return options;
    }


    /**
     * Message path: loads a Bitmap with the disk cache off and no size override. The result is
     * blurred if asked and sent in msg.obj.
     */
    private void displayImage(final ImageRequest imageRequest, final String url, final Message msg, final boolean blurImage, int width, int height) {
        GlideApp.with(context).asBitmap().load(url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new CustomTarget<Bitmap>() {

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        ItvLog.d(TAG, "onLoadFailed url - " + url);

                        // Before aborting, it checks whether saveOfflineContentImage left a copy
                        // for this hash. If one exists, that copy is delivered to the same message
                        // instead.
                        if (mDownloadRootDirAssets != null) {
                            File file = new File(mDownloadRootDirAssets, String.valueOf(imageRequest.getHash().hashCode()));
                            if (file.exists()) {
                                displayOfflineContentImage(imageRequest, file.getPath(), msg, blurImage, width, height);
                                return;
                            }
                        }
                        super.onLoadFailed(errorDrawable);
                        imageRequest.abort();
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        ItvLog.d(TAG, "onResourceReady url - " + url);

                        Bitmap res = blurImage ? UIUtils.blurImage(resource) : resource;
                        try {
                            msg.obj = res;
                            msg.sendToTarget();
                        } catch (Exception e) {
                            ItvLog.d(TAG, "displayImage msg.sendToTarget() fails: " + e.getMessage());
                        }
                    }
                });
    }

    /**
     * View path: Glide loads straight into the ImageView with the disk cache off. The listener
     * returns false in both callbacks, so Glide still handles the view as usual, and the listener
     * only aborts the request on failure or unhides the view on success.
     */
    private void displayImage(final ImageRequest imageRequest, final String url, final ImageView iv, final boolean blur, int mWidth, int mHeight) {
        GlideApp.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        imageRequest.abort();
                        ItvLog.d(TAG, "onLoadFailed url - " + url);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (target instanceof ViewTarget) {
                            View imageSet = ((ViewTarget<?, ?>) target).getView();
                            ItvLog.d(TAG, "displayImage ViewTarget success: " + url);
                            // Only an INVISIBLE view is shown again, matching setDefaultImage. A
                            // GONE view stays GONE.
                            if (imageSet.getVisibility() == View.INVISIBLE) {
                                imageSet.setVisibility(View.VISIBLE);
                            }
                        }
                        return false;
                    }
                })
                .into(iv);
    }

    /**
     * Reads the saved local copy, sized by getRequestOptions unlike the network message path, and
     * delivers it the same way. A failure here aborts with no further fallback.
     */
    private void displayOfflineContentImage(final ImageRequest imageRequest, final String url, final Message msg, final boolean blurImage, int width, int height) {
        GlideApp.with(context).asBitmap().load(url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .apply(getRequestOptions(width, height))
                .into(new CustomTarget<Bitmap>() {

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        ItvLog.d(TAG, "onLoadFailed url - " + url);
                        super.onLoadFailed(errorDrawable);
                        imageRequest.abort();
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        ItvLog.d(TAG, "onResourceReady url - " + url);

                        Bitmap res = blurImage ? UIUtils.blurImage(resource) : resource;
                        try {
                            msg.obj = res;
                            msg.sendToTarget();
                        } catch (Exception e) {
                            ItvLog.d(TAG, "displayImage msg.sendToTarget() fails: " + e.getMessage());
                        }
                    }
                });
    }

    /**
     * Delegates to OkHttpLibraryGlideApp.clearCache. The in-memory default posters in
     * mDefaultDrawables are left as they are.
     */
    public void clearHardCache() {
        OkHttpLibraryGlideApp.clearCache();
    }

    /**
     * Clears only Glide's memory cache. Glide requires this call on the main thread.
     */
    public void purgeCache() {
        GlideApp.get(context).clearMemory();
    }

    /**
     * Square means exactly equal sides, so 300x301 is not square and keeps the portrait poster.
     */
    public boolean isDefaultPosterSquare(int width, int height) {
        return width == height;
    }
}
