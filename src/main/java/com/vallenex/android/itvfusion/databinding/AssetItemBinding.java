/*
 * Holds typed references to every view of the asset_item layout, so callers can fill one poster
 * tile without repeated id lookups. An instance comes from inflate, which builds the layout and
 * then calls bind, or from calling bind directly on a view already inflated from that layout. bind
 * resolves each required child in a fixed order and wraps the three included tag views in
 * IncludeUiTagBinding objects. It then hands everything to the private constructor, whose final
 * fields keep those references for the life of the binding.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class AssetItemBinding implements ViewBinding {
    /**
     * Kept private and returned by getRoot; it is the very view passed to bind, cast to
     * ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView assetsAdditionalInfoBelowThePoster;

    @NonNull
    public final ImageView assetsItemPoster;

    @NonNull
    public final View assetsItemPosterExtender;

    @NonNull
    public final View assetsItemTint;

    @NonNull
    public final TextView assetsMetadataText;

    @NonNull
    public final ProgressBar assetsProgressBar;

    @NonNull
    public final TextView assetsSubcatTitle;

    @NonNull
    public final TextView assetsTitleBelowThePoster;

    @NonNull
    public final View channelBackground;

    @NonNull
    public final TextView channelNumber;

    @NonNull
    public final LinearLayoutCompat llAssetsAdditionalInfoBelowThePoster;

    @NonNull
    public final LinearLayoutCompat llAssetsTitleBelowThePoster;

    /**
     * A Barrier is a ConstraintLayout helper rather than visible content; it is bound because the
     * layout gives it an id, so removing that id makes bind throw.
     */
    @NonNull
    public final Barrier posterBottomBarrier;

    @NonNull
    public final TextView tvContentDefaultCallsign;

    @NonNull
    public final ImageView tvContentDefaultChannelImage;

    @NonNull
    public final LinearLayout tvContentDefaultLayout;

    @NonNull
    public final TextView tvContentDefaultSubtitle;

    @NonNull
    public final TextView tvContentDefaultTitle;

    /**
     * The three tag fields are nested bindings over included copies of one tag layout, so their
     * views are reached through these objects rather than through flat fields here.
     */
    @NonNull
    public final IncludeUiTagBinding uiTagContent;

    @NonNull
    public final IncludeUiTagBinding uiTagGop;

    @NonNull
    public final IncludeUiTagBinding uiTagTitle;

    /**
     * Private so that instances come only from bind, after each of the twenty-one children has
     * been found; it only stores the references.
     */
    private AssetItemBinding(@NonNull ConstraintLayout rootView,
                             @NonNull TextView assetsAdditionalInfoBelowThePoster,
                             @NonNull ImageView assetsItemPoster, @NonNull View assetsItemPosterExtender,
                             @NonNull View assetsItemTint, @NonNull TextView assetsMetadataText,
                             @NonNull ProgressBar assetsProgressBar, @NonNull TextView assetsSubcatTitle,
                             @NonNull TextView assetsTitleBelowThePoster, @NonNull View channelBackground,
                             @NonNull TextView channelNumber,
                             @NonNull LinearLayoutCompat llAssetsAdditionalInfoBelowThePoster,
                             @NonNull LinearLayoutCompat llAssetsTitleBelowThePoster,
                             @NonNull Barrier posterBottomBarrier,
                             @NonNull TextView tvContentDefaultCallsign,
                             @NonNull ImageView tvContentDefaultChannelImage,
                             @NonNull LinearLayout tvContentDefaultLayout,
                             @NonNull TextView tvContentDefaultSubtitle,
                             @NonNull TextView tvContentDefaultTitle,
                             @NonNull IncludeUiTagBinding uiTagContent,
                             @NonNull IncludeUiTagBinding uiTagGop,
                             @NonNull IncludeUiTagBinding uiTagTitle) {
        this.rootView = rootView;
        this.assetsAdditionalInfoBelowThePoster = assetsAdditionalInfoBelowThePoster;
        this.assetsItemPoster = assetsItemPoster;
        this.assetsItemPosterExtender = assetsItemPosterExtender;
        this.assetsItemTint = assetsItemTint;
        this.assetsMetadataText = assetsMetadataText;
        this.assetsProgressBar = assetsProgressBar;
        this.assetsSubcatTitle = assetsSubcatTitle;
        this.assetsTitleBelowThePoster = assetsTitleBelowThePoster;
        this.channelBackground = channelBackground;
        this.channelNumber = channelNumber;
        this.llAssetsAdditionalInfoBelowThePoster = llAssetsAdditionalInfoBelowThePoster;
        this.llAssetsTitleBelowThePoster = llAssetsTitleBelowThePoster;
        this.posterBottomBarrier = posterBottomBarrier;
        this.tvContentDefaultCallsign = tvContentDefaultCallsign;
        this.tvContentDefaultChannelImage = tvContentDefaultChannelImage;
        this.tvContentDefaultLayout = tvContentDefaultLayout;
        this.tvContentDefaultSubtitle = tvContentDefaultSubtitle;
        this.tvContentDefaultTitle = tvContentDefaultTitle;
        this.uiTagContent = uiTagContent;
        this.uiTagGop = uiTagGop;
        this.uiTagTitle = uiTagTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root's layout_ attributes are not turned into layout params until the
     * caller adds it to a container.
     */
    @NonNull
    public static AssetItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AssetItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                           boolean attachToParent) {
        // parent is passed only so the root gets layout params suited to that container, and
        // attach stays false; attaching is done by hand below, so that root is the layout's own
        // root rather than parent.
        View root = inflater.inflate(R.layout.asset_item, parent, false);
        // Asking to attach with a null parent would fail at addView, so attachToParent true
        // requires a container.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after the attach, so if a view is missing the exception is thrown while the
        // root is already a child of parent.
        return bind(root);
    }

    @NonNull
    public static AssetItemBinding bind(@NonNull View rootView) {
        // On the first missing view, breaks out of the block with its id left in id.
        int id;
        missingId: {
            // Lookups stop at the first miss, so if both the poster (second) and the tint (fourth)
            // are absent, the message names only the poster id. Each result is assigned to its
            // declared type by the generic return of findChildViewById, so a view of another class
            // under that id fails at the assignment.
            id = R.id.assets_additional_info_below_the_poster;
            TextView assetsAdditionalInfoBelowThePoster = ViewBindings.findChildViewById(rootView, id);
            if (assetsAdditionalInfoBelowThePoster == null) {
                break missingId;
            }

            id = R.id.assets_item_poster;
            ImageView assetsItemPoster = ViewBindings.findChildViewById(rootView, id);
            if (assetsItemPoster == null) {
                break missingId;
            }

            id = R.id.assets_item_poster_extender;
            View assetsItemPosterExtender = ViewBindings.findChildViewById(rootView, id);
            if (assetsItemPosterExtender == null) {
                break missingId;
            }

            id = R.id.assets_item_tint;
            View assetsItemTint = ViewBindings.findChildViewById(rootView, id);
            if (assetsItemTint == null) {
                break missingId;
            }

            id = R.id.assets_metadata_text;
            TextView assetsMetadataText = ViewBindings.findChildViewById(rootView, id);
            if (assetsMetadataText == null) {
                break missingId;
            }

            id = R.id.assets_progress_bar;
            ProgressBar assetsProgressBar = ViewBindings.findChildViewById(rootView, id);
            if (assetsProgressBar == null) {
                break missingId;
            }

            id = R.id.assets_subcat_title;
            TextView assetsSubcatTitle = ViewBindings.findChildViewById(rootView, id);
            if (assetsSubcatTitle == null) {
                break missingId;
            }

            id = R.id.assets_title_below_the_poster;
            TextView assetsTitleBelowThePoster = ViewBindings.findChildViewById(rootView, id);
            if (assetsTitleBelowThePoster == null) {
                break missingId;
            }

            id = R.id.channelBackground;
            View channelBackground = ViewBindings.findChildViewById(rootView, id);
            if (channelBackground == null) {
                break missingId;
            }

            id = R.id.channel_number;
            TextView channelNumber = ViewBindings.findChildViewById(rootView, id);
            if (channelNumber == null) {
                break missingId;
            }

            id = R.id.ll_assets_additional_info_below_the_poster;
            LinearLayoutCompat llAssetsAdditionalInfoBelowThePoster = ViewBindings.findChildViewById(
                    rootView, id);
            if (llAssetsAdditionalInfoBelowThePoster == null) {
                break missingId;
            }

            id = R.id.ll_assets_title_below_the_poster;
            LinearLayoutCompat llAssetsTitleBelowThePoster = ViewBindings.findChildViewById(
                    rootView, id);
            if (llAssetsTitleBelowThePoster == null) {
                break missingId;
            }

            id = R.id.poster_bottom_barrier;
            Barrier posterBottomBarrier = ViewBindings.findChildViewById(rootView, id);
            if (posterBottomBarrier == null) {
                break missingId;
            }

            id = R.id.tv_content_default_callsign;
            TextView tvContentDefaultCallsign = ViewBindings.findChildViewById(rootView, id);
            if (tvContentDefaultCallsign == null) {
                break missingId;
            }

            id = R.id.tv_content_default_channel_image;
            ImageView tvContentDefaultChannelImage = ViewBindings.findChildViewById(rootView, id);
            if (tvContentDefaultChannelImage == null) {
                break missingId;
            }

            id = R.id.tv_content_default_layout;
            LinearLayout tvContentDefaultLayout = ViewBindings.findChildViewById(rootView, id);
            if (tvContentDefaultLayout == null) {
                break missingId;
            }

            id = R.id.tv_content_default_subtitle;
            TextView tvContentDefaultSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (tvContentDefaultSubtitle == null) {
                break missingId;
            }

            id = R.id.tv_content_default_title;
            TextView tvContentDefaultTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvContentDefaultTitle == null) {
                break missingId;
            }

            id = R.id.ui_tag_content;
            // Included tags are found as plain View first, and checked for null before wrapping,
            // so a missing include is reported by its own id.
            View uiTagContent = ViewBindings.findChildViewById(rootView, id);
            if (uiTagContent == null) {
                break missingId;
            }
            // Wrapping happens right after each lookup, so an exception from
            // IncludeUiTagBinding.bind here stops the method before the gop and title tags are
            // looked up.
            IncludeUiTagBinding binduiTagContent = IncludeUiTagBinding.bind(uiTagContent);

            id = R.id.ui_tag_gop;
            View uiTagGop = ViewBindings.findChildViewById(rootView, id);
            if (uiTagGop == null) {
                break missingId;
            }
            IncludeUiTagBinding binduiTagGop = IncludeUiTagBinding.bind(uiTagGop);

            id = R.id.ui_tag_title;
            View uiTagTitle = ViewBindings.findChildViewById(rootView, id);
            if (uiTagTitle == null) {
                break missingId;
            }
            IncludeUiTagBinding binduiTagTitle = IncludeUiTagBinding.bind(uiTagTitle);

            // Reached only when all twenty-one lookups have returned a view.
            return new AssetItemBinding((ConstraintLayout) rootView, assetsAdditionalInfoBelowThePoster,
                    assetsItemPoster, assetsItemPosterExtender, assetsItemTint, assetsMetadataText,
                    assetsProgressBar, assetsSubcatTitle, assetsTitleBelowThePoster, channelBackground,
                    channelNumber, llAssetsAdditionalInfoBelowThePoster, llAssetsTitleBelowThePoster,
                    posterBottomBarrier, tvContentDefaultCallsign, tvContentDefaultChannelImage,
                    tvContentDefaultLayout, tvContentDefaultSubtitle, tvContentDefaultTitle,
                    binduiTagContent, binduiTagGop, binduiTagTitle);
        }
        // getResourceName turns the numeric id of the first missing view into its
        // package:type/entry form, so the message shows the layout id rather than an integer.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view surfaces as NullPointerException, not as an inflation or resource
        // exception.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
