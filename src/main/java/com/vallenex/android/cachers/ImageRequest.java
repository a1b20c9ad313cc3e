package com.vallenex.android.cachers;

import android.os.Message;
import android.widget.ImageView;

import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.utils.ItvLog;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Immutable description of one image load, built only through Builder. Tag sets are read-only once
 * built, and the view is held weakly so a pending request does not keep it alive.
 */
public class ImageRequest {

    public static final String TAG = "ImageRequest";

    /**
     * Device orientation used as an extra optional tag.
     * When it is not <code>Unknown</code> and a request carries
     * mandatory or optional tags, its name is added to the
     * optional tags of the request.
     */
    public enum DeviceOrientation {
        VERTICALDEVICE,
        HORIZONTALDEVICE,
        Unknown
    }

    public static final class Builder {

        private String url;

        public CommonInfo itvObject;
        private ItvEdgeManager edgeManager;
        private ImageUsage usage;

        private WeakReference<ImageView> imageView;
        private Message message;

        private final int width;
        private final int height;

        private boolean useDefaultImage;
        private boolean isBlurImageRequested;

        private Set<String> mandatoryTags;
        private Set<String> optionalTags;

        /**
         * The most simple builder with edgeManager, width and height values
         * @param edgeManager The current <code>ItvEdgeManager</code>
         * @param width The width measured in pixels
         * @param height The height measured in pixels
         */
        public Builder(final ItvEdgeManager edgeManager,
                       final int width,
                       final int height) {

            this.edgeManager = edgeManager;
            this.width = width;
            this.height = height;
            // Shared immutable empty sets; the add methods below swap in a HashSet on first use,
            // so these are never written to directly.
            this.mandatoryTags = Collections.emptySet();
            this.optionalTags = Collections.emptySet();
        }

        /**
         * Copy builder method
         *
         * @param builder A <code>Builder</code> object
         */
        public Builder(final Builder builder) {

            this.itvObject = builder.itvObject;
            this.usage = builder.usage;
            this.width = builder.width;
            this.height = builder.height;
            this.imageView = builder.imageView;
            this.edgeManager = builder.edgeManager;
            this.isBlurImageRequested = builder.isBlurImageRequested;
            this.message = builder.message;
            this.url = builder.url;
            this.useDefaultImage = builder.useDefaultImage;
            // Tag sets are copied from the source builder, so adding tags to one builder after the
            // copy does not change the other.
            this.mandatoryTags = new HashSet<>(builder.mandatoryTags);
            this.optionalTags = new HashSet<>(builder.optionalTags);
        }

        /**
         * The <code>CommonInfo</code> object the image is requested for
         * @param itvObject The base class for extracting image usage, hash and image url
         * @return A builder to set image request params
         */
        public Builder setCommonInfo (final CommonInfo itvObject) {
            this.itvObject = itvObject;
            return this;
        }

        /**
         * Usage used to construct the image hash.
         * When not set, the default usage of the <code>CommonInfo</code> object is used.
         *
         * @param usage The variant values of <code>ImageUsage</code>
         *              @see ImageUsage
         * @return A builder to set image request params
         */
        public Builder setImageUsage (final ImageUsage usage) {
            this.usage = usage;
            return this;
        }

        /**
         * Uses to force image request and retrieves the corresponding
         * blurred image of the provided CommonInfo object
         *
         * @param blurImage The boolean value
         * @return A builder to set image request params
         */
        public Builder blurImage (boolean blurImage) {
           this.isBlurImageRequested = blurImage;
           return this;
        }

        /**
         * Sets the target view, held by a weak reference
         * @param imageView The <code>ImageView</code> to be set
         * @return A builder to set image request params
         */
        public Builder setImageView(ImageView imageView) {
            this.imageView = new WeakReference<>(imageView);
            return this;
        }

        /**
         * Uses in case of where need notification of the request results.
         *
         * @param message A <code>Message</code> object
         * @return A builder to set image request params
         */
        public Builder setMessage(final Message message) {
            this.message = message;
            return this;
        }

        /**
         * Hash need to be explicitly provided to builder when
         * an image request without any <code>CommonInfo</code> object
         * usually string url or something like this have to be provided.
         *
         * @param url The url or the path of the image file
         * @return A builder to set image request params
         */
        public Builder setHash(String url) {
            this.url = url;
            return this;
        }

        /**
         * Enables the default image flag; it stays disabled
         * when the usage set so far is a channel logo
         *
         * @param useDefaultImage The boolean value
         * @return A builder to set image request params
         */
        public Builder setUseDefaultImage(boolean useDefaultImage) {
            // Order matters: this reads the usage set so far, so calling setImageUsage(CH_LOGO)
            // after this call does not clear a flag already set to true.
            this.useDefaultImage = this.usage != ImageUsage.CH_LOGO && useDefaultImage;
            return this;
        }

        /**
         * Helper for set tags that must retains during the
         * image request
         *
         * @param tags The string tags array
         * @return A builder to set image request params
         */
        @SuppressWarnings("unused")
        public Builder addTagsMandatory(final Collection<String> tags) {
            // Replaces the immutable empty set on first use. If a non-empty set shared by a copied
            // builder is in place, addAll writes into that shared set.
            if (mandatoryTags.size() == 0)
                mandatoryTags = new HashSet<>();

            // Null tags throw here; duplicates collapse because this is a set.
            mandatoryTags.addAll(tags);

            return this;
        }

        /**
         * Helper for set optional tags to be used while
         * making a request
         *
         * @param tags The string tags array
         * @return A builder to set image request params
         */
        public Builder addTagsOptional(final Collection<String> tags) {
            // Same first-use replacement as the mandatory tags, with the same sharing rule after a
            // copy.
            if (optionalTags.size() == 0)
                optionalTags = new HashSet<>();

            optionalTags.addAll(tags);

            return this;
        }

        /**
         * Helper for get hash only url
         * @return The string url
         */
        public String getHash() {
            // Returns only the explicitly set value; unlike ImageRequest.getHash it never derives
            // a hash from the CommonInfo object.
            return url;
        }

        /**
         * Builds the current image request
         * @return ImageRequest computed by <code>Builder</code>
         */
        public ImageRequest build() {
            // Usage defaulting and the orientation tag are applied in the constructor, so getUsage
            // on the builder can still return null after build.
            return new ImageRequest(
                itvObject, usage, width, height, imageView,
                edgeManager, isBlurImageRequested,
                message, url, useDefaultImage,
                mandatoryTags, optionalTags
            );
        }

        public CommonInfo getItvObject() {
            return itvObject;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public ImageUsage getUsage() {
            return usage;
        }

        public boolean isBlurImageRequested() {
            return isBlurImageRequested;
        }

        public boolean isUseDefaultImage() {
            return useDefaultImage;
        }
    }

    private final CommonInfo itvObject;
    private final ImageUsage usage;
    private final int width;
    private final int height;
    private final WeakReference<ImageView> imageView;
    private final ItvEdgeManager edgeManager;
    private final boolean isBlurImageRequested;
    private final Message message;
    private final Set<String> mandatoryTags;
    private final Set<String> optionalTags;
    private final String url;
    private final boolean useDefaultImage;
    /**
     * Static and shared by every request built after setDefaultOrientation; requests already built
     * keep the tags they had.
     */
    private static DeviceOrientation DEFAULT_ORIENTATION = DeviceOrientation.Unknown;

    private ImageRequest(
        CommonInfo itvObject,
        ImageUsage usage,
        int width,
        int height,
        WeakReference<ImageView> imageView,
        ItvEdgeManager edgeManager,
        boolean isBlurImageRequested,
        Message message,
        String url,
        boolean useDefaultImage,
        Set<String> mandatoryTags,
        Set<String> optionalTags
    ) {

        this.itvObject = itvObject;
        // An explicit usage wins; with no usage and no CommonInfo object the usage stays null.
        this.usage = (usage == null && itvObject != null) ? itvObject.getDefaultImageUsage() : usage;
        this.width = width;
        this.height = height;
        this.imageView = imageView;
        this.edgeManager = edgeManager;
        this.isBlurImageRequested = isBlurImageRequested;
        this.message = message;
        this.url = url;
        this.useDefaultImage = useDefaultImage;

        // The orientation is only added when the request already has tags, so an untagged request
        // stays untagged. Example: optional {Scene} with HORIZONTALDEVICE becomes {Scene,
        // HORIZONTALDEVICE}.
        if ((mandatoryTags.size() > 0 || optionalTags.size() > 0)
                && DEFAULT_ORIENTATION != DeviceOrientation.Unknown) {

            // Copied first because the incoming set may be the shared immutable empty set or a
            // builder's own set.
            Set<String> optional = new HashSet<>(optionalTags);
            optional.add(DEFAULT_ORIENTATION.toString());

            optionalTags = optional;
        }

        // Read-only copies of the builder's sets; later writes through the builder are not visible
        // here.
        this.mandatoryTags = Collections.unmodifiableSet(new HashSet<>(mandatoryTags));
        this.optionalTags = Collections.unmodifiableSet(new HashSet<>(optionalTags));
    }

    public CommonInfo getItvObject() {
        return itvObject;
    }

    public ImageUsage getUsage() {
        return usage;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ImageView getImageView () {
        // Null when no view was set or the view has already been collected.
        return imageView != null ? imageView.get() : null;
    }

    public ItvEdgeManager getEdgeManager() {
        return edgeManager;
    }

    public boolean isBlurImageRequested() {
        return isBlurImageRequested;
    }

    public Message getMessage() {
        return message;
    }

    public String getHash () {
        String url;
        // Without a CommonInfo object the url given through setHash is returned as is, and it may
        // be null. With an object, edgeManager must be non-null or this throws.
        if (itvObject == null) {
            url = this.url;
        } else {
            url = edgeManager.getThumbnailHash(itvObject, usage,
                    width, height,
                    isBlurImageRequested,
                    this.edgeManager.getImagesUrl(),
                    mandatoryTags, optionalTags);
        }

        return url;
    }

    public Set<String> getMandatoryTags() {
        return mandatoryTags;
    }

    public Set<String> getOptionalTags() {
        return optionalTags;
    }

    public void abort () {
        if (message != null) {
            try {
                // Deliver the message to its target without an image
                message.obj = null;
                message.sendToTarget();
            } catch (Exception e) {
                ItvLog.d(TAG,"message.sendToTarget() fails: " + e.getMessage());
            }
        }
    }

    public static void setDefaultOrientation(DeviceOrientation orientation) {
        // Affects only requests built afterwards.
        DEFAULT_ORIENTATION = orientation;
    }

    public static DeviceOrientation getDefaultOrientation() {
        return DEFAULT_ORIENTATION;
    }

    public String toString() {
        return String.format(Locale.ROOT, "width : %d, height : %d, edgeManager : %s",
                width, height, edgeManager);
    }
}
