/*
 * Customizes the cast controller dialog. In onCreate it paints the main control area with the
 * theme's castBackgroundColor and makes the album art and title area clickable. A parental status
 * from the cast manager decides whether the stock controls or a lock overlay is shown. The dialog
 * registers as a parental consumer in onStart and removes itself in onStop, so onParentalUpdate
 * only reaches it while it is started. A click either asks the cast manager's listener to restart
 * the cast activity with the session's activity intent or reports a restricted tap, and then
 * dismisses the dialog.
 */
package com.vallenex.android.itvfusion.devices.shared.cast.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.mediarouter.app.MediaRouteControllerDialog;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.cast.CastManager;
import com.vallenex.android.itvfusion.devices.shared.cast.interfaces.CastManagerParentalUpdateListener;

public class ThemedMediaRouteControllerDialog extends MediaRouteControllerDialog implements CastManagerParentalUpdateListener {
    private static final String TAG = "ThemedMediaRouteControllerDialog";

    private CastManager castManager;
    /**
     * The context passed to the constructor, which the fragment wraps in the cast dialog style;
     * its theme supplies castBackgroundColor and it builds the session controller for clicks.
     */
    private Context context;
    /**
     * Frame that hosts the lock overlay; it stays null until createLockLayout first runs, and
     * serVisibility(true) reads it, so the LOCKED case must build the layout before showing it.
     */
    private FrameLayout parentLayout;

    /**
     * Shared by the album art, the title container and the lock icon, so a tap on any of them
     * takes the same path.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a media session there is no session activity to open, so the click does
            // nothing.
            PendingIntent pendingIntent = getMediaSession() == null ? null
                    : new MediaControllerCompat(context, getMediaSession()).getSessionActivity();
            if (pendingIntent != null) {
                if ((getMediaSession() == null) && !castManager.isDeviceParentalRestricted()) {
                    if (castManager.mListener.get() != null) {
                        castManager.mListener.get().onCastActivityRestart(pendingIntent);
                    }
                    dismiss();
                } else {
                    // Channel content ignores the parental status and is treated as unlocked, the
                    // same override that updateParental applies.
                    CastManager.CastParentalStatus status = castManager.getCastParentalStatus();
                    if (CastManager.isChannel()) {
                        status = CastManager.CastParentalStatus.UNLOCKED;
                    }
                    // Only LOCKED and UNLOCKED act; each notifies the manager's listener if one is
                    // present and then closes the dialog.
                    switch (status) {
                        case UNLOCKED:
                            if (castManager.mListener.get() != null) {
                                castManager.mListener.get().onCastActivityRestart(pendingIntent);
                            }
                            dismiss();
                            break;
                        case LOCKED:
                            if (castManager.mListener.get() != null) {
                                castManager.mListener.get().onRestrictedMiniControllerClicked();
                            }
                            dismiss();
                            break;
                    }
                }
            }

        }
    };


    public ThemedMediaRouteControllerDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched here rather than in the constructor; onStart and the click listener use it,
        // which relies on onCreate running before onStart as the dialog lifecycle does.
        castManager = CastManager.getInstance();
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mr_media_main_control);
        TypedValue value = new TypedValue();

        Resources.Theme theme = context.getTheme();
        if (mainLayout != null) {
            // Passing true follows attribute references, so value.data holds the final color value
            // used for the background.
            theme.resolveAttribute(R.attr.castBackgroundColor, value, true);
            mainLayout.setBackgroundColor(value.data);
        }

        ImageView albumArtView = (ImageView) findViewById(R.id.mr_art);
        if (albumArtView != null) {
            albumArtView.setOnClickListener(onClickListener);
        }

        LinearLayout controllerTitleContainer = (LinearLayout) findViewById(R.id.mr_control_title_container);
        if (controllerTitleContainer != null) {
            controllerTitleContainer.setOnClickListener(onClickListener);
        }
        // Applies the current status once at creation, before any update arrives from the manager.
        updateParental(castManager.getCastParentalStatus());


    }

    @Override
    protected void onStart() {
        // Paired with the removal in onStop so the manager stops calling this dialog once it is no
        // longer started.
        castManager.addParentalConsumers(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        castManager.removeParentalConsumers(this);
        super.onStop();
    }

    @Override
    public void onParentalUpdate(CastManager.CastParentalStatus status) {
        updateParental(status);
    }

    private void updateParental(CastManager.CastParentalStatus status) {
        // Skipped entirely when there is no media session and the device is not
        // parental-restricted, leaving whichever controls are already showing.
        if (!(getMediaSession() == null && !castManager.isDeviceParentalRestricted())) {

            if (CastManager.isChannel()) {
                status = CastManager.CastParentalStatus.UNLOCKED;
            }
            // Status values other than LOCKED and UNLOCKED leave the views as they are.
            switch (status) {
                case LOCKED:
                    createLockLayout();
                    serVisibility(true);
                    break;

                case UNLOCKED:
                    serVisibility(false);
                    break;
            }
        }
    }

    private void createLockLayout() {
        // Builds the overlay only once; repeated LOCKED updates reuse it instead of adding another
        // child to mr_custom_control.
        if (parentLayout == null) {
            parentLayout = (FrameLayout) findViewById(R.id.mr_custom_control);

            // Inflated without a parent, then added to the frame below.
            ConstraintLayout constraintLayout = (ConstraintLayout)
                    LayoutInflater.from(context).inflate(R.layout.cast_controller_dialog_custom_layout, null, false);

            ImageView icon = constraintLayout.findViewById(R.id.iconView);
            icon.setOnClickListener(onClickListener);
            icon.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_action_locked));

            TextView title = constraintLayout.findViewById(R.id.titleView);
            title.setText(getContext().getString(R.string.parental_lbl_restricted_content));

            parentLayout.addView(constraintLayout);

        }
    }

    private void serVisibility(boolean visible) {
        if (visible) {
            findViewById(R.id.mr_default_control).setVisibility(View.GONE);
            parentLayout.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.mr_default_control).setVisibility(View.VISIBLE);
            // Hides the custom frame by id rather than through parentLayout, which is still null
            // if the dialog has never been locked.
            findViewById(R.id.mr_custom_control).setVisibility(View.GONE);
        }
    }
}
