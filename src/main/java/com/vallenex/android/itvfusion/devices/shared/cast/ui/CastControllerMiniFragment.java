/*
 * Shows a Cast mini controller whose title, artwork, controls and click action depend on the
 * parental-lock status. The status arrives two ways: CastManager pushes it to this fragment while
 * it is registered between onStart and onStop, and update() pulls it on resume and on session and
 * media events from mUIController, which is bound to the title, subtitle and button views.
 * updateParental treats channels as unlocked, then rewrites the click action, title, icon and
 * control visibility. Artwork loads asynchronously, and only the request held in fetchBitmapTask
 * may change the icon. A click opens the full controller activity, going through the host's unlock
 * dialog first unless the status is UNLOCKED.
 */
package com.vallenex.android.itvfusion.devices.shared.cast.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;
import com.google.android.gms.cast.framework.media.widget.MiniControllerFragment;
import com.google.android.gms.common.images.WebImage;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.SharedMain;
import com.vallenex.android.itvfusion.devices.shared.cast.CastManager;
import com.vallenex.android.itvfusion.devices.shared.cast.CastUtils;
import com.vallenex.android.itvfusion.devices.shared.cast.interfaces.CastManagerParentalUpdateListener;
import com.vallenex.android.itvfusion.devices.shared.utils.MediaMetadataFactory;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;

public class CastControllerMiniFragment extends MiniControllerFragment implements CastManagerParentalUpdateListener {
    private final static String TAG = CastControllerMiniFragment.class.getSimpleName();
    private CastManager castManager;
    private ImageView imageView;
    /**
     * URI of the artwork last requested. setImage compares it with the next URI so an unchanged
     * image is not fetched again; LOADING and LOCKED reset it to null so the next UNLOCKED update
     * fetches again.
     */
    private Uri iconUri;
    /**
     * The image request whose result may still be applied. updateImage ignores callbacks from any
     * other promise, so clearing or replacing this field makes older requests harmless.
     */
    private ImagePromise fetchBitmapTask;
    /**
     * Cached on the first updateParental call that finds a view; it receives a new click listener
     * on every update.
     */
    private RelativeLayout parentView = null;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The listener registration in onStart and the status read in update() both depend on this
        // reference.
        this.castManager = CastManager.getInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Status pushes are not received while the fragment is stopped, so the current value is
        // read again here.
        update();
    }

    @Override
    public void onPause() {
        // Unsubscribing and cancelling stops the pending fetch, and clearing the field makes any
        // late delivery fail the identity check in updateImage.
        cancelImage();
        fetchBitmapTask = null;
        super.onPause();
    }

    @Override
    public void onStart() {
        // Registration is paired with removal in onStop, so pushed status changes reach this
        // fragment only while it is started.
        castManager.addParentalConsumers(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        castManager.removeParentalConsumers(this);
        super.onStop();
    }

    private void update() {
        if (castManager != null) {
            updateParental(castManager.getCastParentalStatus());
        }
    }

    // Binds the view so that media session events refresh the parental state
    private void bindUpdate(View mainView, int viewId) {
        getUIMediaController().bindViewToUIController(mainView.findViewById(viewId), mUIController);
    }

    @Override
    public void onViewCreated(View mainView, Bundle savedInstanceState) {
        super.onViewCreated(mainView, savedInstanceState);

        mainView.findViewById(R.id.container_current).setBackgroundColor(
                getResources().getColor(R.color.cast_mini_bg_color));
        ((TextView) mainView.findViewById(R.id.title_view)).setTextColor(
                getResources().getColor(R.color.cast_mini_title_color));
        ((TextView) mainView.findViewById(R.id.subtitle_view)).setTextColor(
                getResources().getColor(R.color.cast_mini_subtitle_color));

        bindUpdate(mainView, R.id.title_view);
        bindUpdate(mainView, R.id.subtitle_view);

        bindUpdate(mainView, R.id.button_0);
        bindUpdate(mainView, R.id.button_1);
        bindUpdate(mainView, R.id.button_2);
    }

    /**
     * As a field initializer this runs during construction, so it is ready by the time
     * onViewCreated binds views to it. Each callback re-reads the status through update().
     */
    private final UIController mUIController = new UIController() {

        @Override
        public void onSessionConnected(CastSession castSession) {
            super.onSessionConnected(castSession);
            update();
        }

        @Override
        public void onMediaStatusUpdated() {
            super.onMediaStatusUpdated();
            update();
        }

        @Override
        public void onSendingRemoteMediaRequest() {
            super.onSendingRemoteMediaRequest();
            update();
        }
    };

    @Override
    public void onParentalUpdate(final CastManager.CastParentalStatus castParentalStatus) {
        updateParental(castParentalStatus);
    }

    private void updateParental(final CastManager.CastParentalStatus castParentalStatus) {
        // For channels the status is always shown to the user as unlocked
        final CastManager.CastParentalStatus finalStatusUI;
        if (CastManager.isChannel()) {
            finalStatusUI = CastManager.CastParentalStatus.UNLOCKED;
        } else {
            finalStatusUI = castParentalStatus;
        }
        // getView() is null before the view exists and after it is destroyed; a status that
        // arrives then is dropped, and onResume reads it again.
        View view = getView();
        if (view != null) {
            if(parentView == null) {
                parentView = view.findViewById(R.id.container_current);
            }
            // The listener is replaced on every update so that a click acts on the latest status
            // captured in finalStatusUI.
            parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onViewClick(finalStatusUI);
                }
            });

            setTitle(view, finalStatusUI);
            setImage(view, finalStatusUI);
            // INVISIBLE keeps the layout space, so hiding the subtitle and buttons for LOADING and
            // LOCKED does not shift the title or icon.
            setVisibility(view, finalStatusUI == CastManager.CastParentalStatus.UNLOCKED
                    ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void setVisibility(View view, final int visible) {
        view.findViewById(R.id.subtitle_view).setVisibility(visible);
        view.findViewById(R.id.button_0).setVisibility(visible);
        view.findViewById(R.id.button_1).setVisibility(visible);
        view.findViewById(R.id.button_2).setVisibility(visible);
    }

    private void setTitle(View view, CastManager.CastParentalStatus finalStatusUI) {
        final TextView title = view.findViewById(R.id.title_view);
        final TextView subtitle = view.findViewById(R.id.subtitle_view);
        final Pair<String, String> titles;
        final MediaInfo mediaInfo;

        // LOADING and LOCKED replace the texts with a fixed label. UNLOCKED reads them from the
        // remote media; if the client or its MediaInfo is null, the previous texts stay.
        switch(finalStatusUI) {
            case LOADING:
                title.setText(getString(R.string.ccl_loading));
                subtitle.setText("");
                break;
            case LOCKED:
                title.setText(getString(R.string.parental_lbl_restricted_content));
                subtitle.setText("");
                break;
            case UNLOCKED:
                if (getUIMediaController().getRemoteMediaClient() != null) {
                    mediaInfo = getUIMediaController().getRemoteMediaClient().getMediaInfo();
                    if(mediaInfo != null) {
                        // The metadata is enriched with the manager's common info before asPair
                        // turns it into the title and subtitle pair.
                        MediaMetadataFactory.enrich(mediaInfo.getMetadata(),
                                CastManager.getInstance().getCommonInfo());
                        titles = MediaMetadataFactory.asPair(mediaInfo.getMetadata());
                        title.setText(titles.first);
                        subtitle.setText(titles.second);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void setImage(View view, CastManager.CastParentalStatus finalStatusUI) {
        // Kept in a field because updateImage runs later from the image callback and needs the
        // same view.
        imageView = view.findViewById(R.id.icon_view);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setVisibility(View.VISIBLE);

        switch(finalStatusUI) {
            case LOADING:
                // Dropping the URI and the request here means that returning to UNLOCKED fetches
                // the artwork again, even if the URI is the same.
                iconUri = null;
                cancelImage();
                fetchBitmapTask = null;
                imageView.setImageDrawable(null);
                imageView.setBackgroundColor(getResources()
                        .getColor(R.color.cast_mini_image_bg_color_normal));
                break;
            case LOCKED:
                iconUri = null;
                cancelImage();
                fetchBitmapTask = null;
                imageView.setImageResource(R.drawable.ic_action_locked);
                imageView.setBackgroundColor(getResources()
                        .getColor(R.color.cast_mini_image_bg_color_normal));
                break;
            case UNLOCKED:
                if (getUIMediaController().getRemoteMediaClient() != null) {
                    final MediaInfo mediaInfo = getUIMediaController()
                            .getRemoteMediaClient().getMediaInfo();
                    if (mediaInfo != null) {
                        Uri nextUri = this.getImageUri(mediaInfo, 0);
                        // we only take action here if the URI has changed
                        if (this.iconUri == null || !this.iconUri.equals(nextUri)) {
                            this.iconUri = nextUri;
                            cancelImage();
                            if (this.iconUri != null) {
                                final ImagePromise promise = ImagePromise.forURL(this.iconUri.toString());
                                fetchBitmapTask = promise;
                                // The callback is tied to this fragment, which cancelImage
                                // unsubscribes. Success and error both go to updateImage with the
                                // captured promise; an error passes a null result, which clears
                                // the image.
                                promise.subscribe(new Promise.UICallback<ImagePromise.Result>(this) {
                                    @Override
                                    protected void onArrival(ImagePromise.Result result) {
                                        updateImage(promise, result, finalStatusUI);
                                    }

                                    @Override
                                    protected void onError(Exception e) {
                                        updateImage(promise, null, finalStatusUI);
                                    }
                                });
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private void cancelImage() {
        if (fetchBitmapTask != null) {
            fetchBitmapTask.unsubscribe(this);
            fetchBitmapTask.cancel();
        }
    }

    private void updateImage(ImagePromise promise,
                             final ImagePromise.Result result,
                             CastManager.CastParentalStatus status) {
        // The identity check discards results from superseded or cancelled requests. Clearing the
        // field afterwards means that a second delivery from the same promise is also ignored.
        if (fetchBitmapTask == promise) {
            fetchBitmapTask = null;
            // Only content whose common info is TV_CHANNEL gets the padded channel style. Missing
            // manager or info falls back to the normal style with no padding.
            if (castManager == null || castManager.getCommonInfo() == null ||
                    castManager.getCommonInfo().getType() != ItvObjectType.TV_CHANNEL) {
                imageView.setPadding(0, 0, 0, 0);
                imageView.setBackgroundColor(getResources()
                        .getColor(R.color.cast_mini_image_bg_color_normal));
            } else {
                int pad = (int) getResources().getDimension(R.dimen.cast_mini_image_channel_padding);
                imageView.setPadding(pad, pad, pad, pad);
                imageView.setBackgroundColor(getResources()
                        .getColor(R.color.cast_mini_image_bg_color_channel));
            }
            if (status == CastManager.CastParentalStatus.LOCKED) {
                imageView.setImageResource(R.drawable.ic_action_locked);
            } else {
                // A null result, meaning an error, clears the icon. A bitmap takes priority over
                // the result's drawable.
                if(result == null) {
                    imageView.setImageDrawable(null);
                } else if (result.bitmap != null) {
                    imageView.setImageBitmap(result.bitmap);
                } else {
                    imageView.setImageDrawable(result.drawable);
                }
            }
        }
    }

    private void onViewClick(final CastManager.CastParentalStatus status) {
        // Both LOCKED and LOADING need an unlock first; the dialog receives showCastActivity as
        // the action to run afterwards.
        if (status.equals(CastManager.CastParentalStatus.LOCKED) ||
                status.equals(CastManager.CastParentalStatus.LOADING)) {
            ((SharedMain) getActivity()).showUnlockDialog(() -> showCastActivity());
        } else {
            showCastActivity();
        }
    }

    private void showCastActivity() {
        // The manager's flag is set before the activity is launched.
        this.castManager.setShowCastActivity(true);
        Intent castIntent = new Intent(getContext(), CastControllerActivity.class);
        // The current MediaInfo is converted to a Bundle by CastUtils and passed under the "media"
        // extra.
        castIntent.putExtra("media", CastUtils.mediaInfoToBundle(
                getUIMediaController().getRemoteMediaClient().getMediaInfo()));
        getContext().startActivity(castIntent);
    }

    private Uri getImageUri(MediaInfo info, int index) {
        final MediaMetadata metadata = info.getMetadata();
        // Returns null when there is no metadata or the list is too short; for example, index 0
        // with an empty image list gives null.
        if (metadata != null && metadata.getImages().size() > index) {
            return metadata.getImages().get(index).getUrl();
        }
        return null;
    }
}
