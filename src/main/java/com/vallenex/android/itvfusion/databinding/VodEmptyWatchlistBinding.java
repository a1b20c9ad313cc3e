/*
 * Wraps the views of the vod_empty_watchlist layout so callers reach them through typed fields.
 * The layout is a ConstraintLayout holding a title, a description and an image. inflate builds the
 * tree and passes its root to bind. bind looks up the three children by id in a fixed order and
 * throws a NullPointerException naming the first one absent. Because bind casts the root to
 * ConstraintLayout, a layout whose root is another type fails with ClassCastException instead.
 * getRoot and vodEmptyWatchlistMain hold the same view.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class VodEmptyWatchlistBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatTextView vodEmptyWatchlistDescription;

    @NonNull
    public final AppCompatImageView vodEmptyWatchlistImage;

    /**
     * Same object as rootView: it is taken from the root rather than searched for among the
     * children.
     */
    @NonNull
    public final ConstraintLayout vodEmptyWatchlistMain;

    @NonNull
    public final AppCompatTextView vodEmptyWatchlistTitle;

    private VodEmptyWatchlistBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatTextView vodEmptyWatchlistDescription,
            @NonNull AppCompatImageView vodEmptyWatchlistImage,
            @NonNull ConstraintLayout vodEmptyWatchlistMain,
            @NonNull AppCompatTextView vodEmptyWatchlistTitle) {
        this.rootView = rootView;
        this.vodEmptyWatchlistDescription = vodEmptyWatchlistDescription;
        this.vodEmptyWatchlistImage = vodEmptyWatchlistImage;
        this.vodEmptyWatchlistMain = vodEmptyWatchlistMain;
        this.vodEmptyWatchlistTitle = vodEmptyWatchlistTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VodEmptyWatchlistBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience form with no parent and no attach, so the returned root is detached and has
        // no layout params derived from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VodEmptyWatchlistBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is applied by hand after inflation. When it is true, parent must be
        // non-null because addView is called on it.
        View root = inflater.inflate(R.layout.vod_empty_watchlist, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VodEmptyWatchlistBinding bind(@NonNull View rootView) {
        int id;
        // id is reassigned before every lookup so that, on break, it still holds the id of the
        // lookup that returned null. For example, with description and image present but the title
        // missing, the message names vod_empty_watchlist_title.
        missingId: {
            id = R.id.vod_empty_watchlist_description;
            AppCompatTextView vodEmptyWatchlistDescription = ViewBindings.findChildViewById(rootView, id);
            if (vodEmptyWatchlistDescription == null) {
                break missingId;
            }

            id = R.id.vod_empty_watchlist_image;
            AppCompatImageView vodEmptyWatchlistImage = ViewBindings.findChildViewById(rootView, id);
            if (vodEmptyWatchlistImage == null) {
                break missingId;
            }

            // The cast cannot yield null; it only requires the root to be a ConstraintLayout.
            ConstraintLayout vodEmptyWatchlistMain = (ConstraintLayout) rootView;

            id = R.id.vod_empty_watchlist_title;
            AppCompatTextView vodEmptyWatchlistTitle = ViewBindings.findChildViewById(rootView, id);
            if (vodEmptyWatchlistTitle == null) {
                break missingId;
            }

            return new VodEmptyWatchlistBinding((ConstraintLayout) rootView,
                    vodEmptyWatchlistDescription, vodEmptyWatchlistImage, vodEmptyWatchlistMain,
                    vodEmptyWatchlistTitle);
        }
        // Reached only through a break. getResourceName converts the int into the resource's full
        // name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
