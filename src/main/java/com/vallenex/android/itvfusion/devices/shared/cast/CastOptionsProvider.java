/*
 * Supplies the Cast framework's configuration: launch options that allow Android receivers, the
 * receiver application ID, and media options that send the notification and expanded controller to
 * CastControllerActivity. The ID comes from a string resource, falling back to the service
 * package's cast feature parameter and then to its copy in shared preferences. Artwork for each
 * Cast UI surface comes from an image picker. The picker maps the requested image type through
 * getImage and falls back to the framework's default choice when that returns null.
 */
package com.vallenex.android.itvfusion.devices.shared.cast;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.google.android.gms.common.images.WebImage;
import com.vallenex.android.backoffice.session.ServicePackage;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.cast.notification.VideoCastNotificationService;
import com.vallenex.android.itvfusion.devices.shared.cast.ui.CastControllerActivity;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.LayoutUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CastOptionsProvider implements OptionsProvider {
    private static final String TAG = CastOptionsProvider.class.getSimpleName();

    @Override
    public CastOptions getCastOptions(Context context) {

        LaunchOptions options = new LaunchOptions.Builder()
                .setAndroidReceiverCompatible(true)
                .build();

        return new CastOptions.Builder()
                .setLaunchOptions(options)
                .setReceiverApplicationId(getApplicationId(context))
                .setCastMediaOptions(getCastMediaOptions())
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Null registers no session providers besides the Cast one.
        return null;
    }

    private CastMediaOptions getCastMediaOptions() {
        // The notification offers toggle playback and stop casting, and the index array 0 and 1
        // puts both into the compact view.
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setActions(Arrays.asList("com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK", "com.google.android.gms.cast.framework.action.STOP_CASTING"), new int[]{0, 1})
                .setTargetActivityClassName(CastControllerActivity.class.getName())
                .build();

        return new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(CastControllerActivity.class.getName())
                .setImagePicker(new ImagePicker() {
                    @Override
                    public WebImage onPickImage(MediaMetadata mediaMetadata, ImageHints type) {
                        List<WebImage> images = mediaMetadata.getImages();
                        WebImage preferredImage = getImage(images, type.getType());
                        // A null from getImage hands the choice back to the framework's default
                        // picker.
                        return preferredImage == null ? super.onPickImage(mediaMetadata, type) : preferredImage;
                    }

                    @Override
                    public WebImage onPickImage(MediaMetadata mediaMetadata, int type) {
                        List<WebImage> images = mediaMetadata.getImages();
                        WebImage preferredImage = getImage(images, type);
                        return preferredImage == null ? super.onPickImage(mediaMetadata, type) : preferredImage;
                    }
                })
                .build();
    }

    public static String getApplicationId(Context context) {
        String applicationId = context.getString(R.string.cast_app_id);
        // TextUtils.isEmpty treats null and "" alike, so each fallback also covers a missing
        // value; if all three are empty, the last lookup's result is returned as is.
        if (TextUtils.isEmpty(applicationId)) {
            applicationId = ServicePackage.Feature.CAST.getParameter();
        }
        if (TextUtils.isEmpty(applicationId)) {
            applicationId = ServicePackage.getFeatureParamFromSharedPrefs(context, ServicePackage.Feature.CAST);
        }
        ItvLog.d(TAG, "getApplicationId() : " + applicationId);
        return applicationId;
    }

    public static List<Integer> getNotificationActions() {
        // Disconnect comes before play/pause in the returned list.
        List<Integer> notificationActions = new ArrayList<>();
        notificationActions.add(VideoCastNotificationService.NOTIFICATION_ACTION_DISCONNECT);
        notificationActions.add(VideoCastNotificationService.NOTIFICATION_ACTION_PLAY_PAUSE);
        return notificationActions;
    }

    private WebImage getImage(List<WebImage> images, int type) {
        // Maps the picker's integer type to an image; a null result lets the framework choose.
        switch (type) {
            case 1:
            // Types 1 and 2 never yield null: the first image, or a zero-size image with an empty
            // URI when the list is empty.
            case 2:
                // if there are images available use the specified images
                if (images.size() > 0) {
                    return images.get(0);
                } else {
                    // otherwise if there is nothing available at all, use an empty image
                    return new WebImage(Uri.parse(""), 0, 0);
                }
            case 3:
                // Type 3 always gets the zero-size empty-URI image, whatever images exist.
                return new WebImage(Uri.parse(""), 0, 0);
            case 4:
                // Type 4 picks by device form factor; with no images it returns null so the
                // framework decides.
                if (images.size() > 0) {
                    return LayoutUtils.isTablet() ? getPreferredTabletImage(images) : getPreferredPhoneImage(images);
                } else {
                    return null;
                }
            case 0:
                // Type 0 uses the tablet choice on every device; with no images it falls through
                // to the shared tail, which returns null.
                if (images.size() > 0) {
                    return getPreferredTabletImage(images);
                }
                break;
            case -1:
                // Type -1 goes straight to the shared tail: the first image, or null when the list
                // is empty.
                break;
            default:
                return null;
        }

        if (images.size() > 0) {
            return images.get(0);
        } else {
            return null;
        }
    }

    private WebImage getPreferredTabletImage(List<WebImage> images) {
        // Callers pass only non-empty lists; one image gives index 0, two or more give the second,
        // so three images yield index 1.
        if(images.size() == 1) {
            return images.get(0);
        } else if (images.size() == 2) {
            return images.get(1);
        } else {
            return images.get(1);
        }
    }

    private WebImage getPreferredPhoneImage(List<WebImage> images) {
        // One image gives index 0, two give index 1, three or more give the third, so five images
        // yield index 2.
        if(images.size() == 1) {
            return images.get(0);
        } else if (images.size() == 2) {
            return images.get(1);
        } else {
            return images.get(2);
        }
    }

    public static int getForwardStep() {
        return 30;
    }
}
