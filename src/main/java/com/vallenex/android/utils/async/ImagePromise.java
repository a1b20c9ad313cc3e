package com.vallenex.android.utils.async;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vallenex.android.ItvSession;
import com.vallenex.android.cachers.ImageCacher;
import com.vallenex.android.cachers.ImageRequest;
import com.vallenex.android.interfaces.CommonInfo;

import java.util.Collection;
import java.util.concurrent.Callable;

/**
 * A promise of an image, loaded by the {@link ImageCacher} (Glide) for an image request.
 * <p>
 * The request is built when the promise is requested, with a message of its own
 * {@link ImageHandler}; the cacher answers that message with the bitmap, or with none when the
 * image can not be had. Without a bitmap the promise resolves with the default poster of the item
 * (a {@link Result} marked as default) when the request asks for one, else it fails.
 */
public class ImagePromise extends Promise<ImagePromise.Result> {

	/** The outcome of an image promise: a loaded bitmap, or the item's default drawable. */
	public static class Result {
		public final Bitmap bitmap;
		public final Drawable drawable;
		/** True when no image was loaded and {@link #drawable} is the item's default poster. */
		public final boolean isDefault;
		/** The request the image answers. */
		public final ImageRequest.Builder builder;

		public Result(Bitmap bitmap, Drawable drawable, boolean isDefault, ImageRequest.Builder builder) {
			this.bitmap = bitmap;
			this.drawable = drawable;
			this.isDefault = isDefault;
			this.builder = builder;
		}
	}

	/**
	 * Receives the answer of the image cacher on the main thread and hands it to the promise that
	 * made the request; a handler made without a promise only gives out messages to drop.
	 */
	public static class ImageHandler extends Handler {
		private final ImagePromise promise;
		private final Promise<Result>.InternalCallback callback;

		public ImageHandler() {
			this(null, null);
		}

		ImageHandler(ImagePromise promise, Promise<Result>.InternalCallback callback) {
			// Always the main looper, so answers are handled on the main thread whatever thread
			// made the request.
			super(Looper.getMainLooper());
			this.promise = promise;
			this.callback = callback;
		}

		@Override
		public void handleMessage(Message msg) {
			if (promise != null) {
				// Anything but a Bitmap in the message, null included, counts as no image and
				// leads to the default or the failure.
				callback.onFinish(promise.makeResult(msg.obj instanceof Bitmap ? (Bitmap) msg.obj : null));
			}
		}
	}

	private final ImageRequest.Builder builder;
	private final ImageCacher imageCacher;

	public ImagePromise(ImageRequest.Builder builder) {
		this(builder, null);
	}

	/**
	 * @param imageCacher the cacher that loads the image; null means the session's
	 */
	public ImagePromise(ImageRequest.Builder builder, ImageCacher imageCacher) {
		// No callable is given; doRequest below starts the load itself.
		super((Callable<Promise<Result>>) null);
		this.builder = builder;
		this.imageCacher = imageCacher;
	}

	/**
	 * A promise of the image at the given URL, at its own size.
	 */
	public static ImagePromise forURL(String url) {
		// A size of 1 keeps Glide from resizing (ImageCacher.getRequestOptions).
		return new ImagePromise(new ImageRequest.Builder(ItvSession.getInstance().getEdgeManager(), 1, 1).setHash(url));
	}

	/**
	 * A promise of the image of the item, resized by the image service and chosen by the tags.
	 *
	 * @return null when there is no item
	 */
	public static ImagePromise forAssociatedAsset(CommonInfo item, int width, int height,
	                                              Collection<String> mandatoryTags, Collection<String> optionalTags) {
		if (item == null) {
			return null;
		}
		return new ImagePromise(new ImageRequest.Builder(ItvSession.getInstance().getEdgeManager(), width, height)
				.setCommonInfo(item)
				.addTagsMandatory(mandatoryTags)
				.addTagsOptional(optionalTags));
	}

	@Override
	protected void doRequest(Pipeline.Priority urgency) {
		// The handler keeps the callback of this run: after a cancel() a late answer reaches only
		// the discarded callback and is ignored.
		ImageHandler handler = new ImageHandler(this, getInternalCallback());
		// The message is set on a builder made from the stored one, never on the stored one, so
		// each run sends its own handler's message.
		ImageRequest request = new ImageRequest.Builder(builder).setMessage(handler.obtainMessage()).build();
		// A null cacher is looked up from the session on each use, not once at construction.
		ImageCacher cacher = imageCacher != null ? imageCacher : ItvSession.getInstance().getImageManager();
		cacher.displayImage(request);
	}

	java.util.concurrent.Future<Result> makeResult(Bitmap bitmap) {
		if (bitmap != null) {
			return new Present<>(new Result(bitmap, null, false, builder));
		}
		// The default poster needs both the request's flag and an item to take it from; a request
		// with no item always ends in the failure below.
		if (builder.isUseDefaultImage() && builder.getItvObject() != null) {
			ImageCacher cacher = imageCacher != null ? imageCacher : ItvSession.getInstance().getImageManager();
			// The request's usage wins; the item's default usage is used only when the request
			// names none.
			Drawable drawable = cacher.getDefaultDrawable(builder.getItvObject(), builder.getUsage() != null
							? builder.getUsage() : builder.getItvObject().getDefaultImageUsage(),
					builder.isBlurImageRequested(), builder.getWidth(), builder.getHeight());
			// A null default drawable falls through to the failure as well.
			if (drawable != null) {
				return new Present<>(new Result(null, drawable, true, builder));
			}
		}
		// The message names the item's URI, or the hash when there is no item; for forURL the hash
		// is the URL.
		return new HopelessFuture<>(new ImageNotAvailableException(builder.getItvObject() != null
				? builder.getItvObject().getUri() : builder.getHash()));
	}

	/** The image of a request could not be loaded. */
	public static class ImageNotAvailableException extends Exception {
		public ImageNotAvailableException(String what) {
			super("No image for " + what);
		}
	}
}
