/*
 * Shows a single downloaded VOD episode using the base VodViewHolder binding. It differs in three
 * ways: the image container is sized to landscape dimensions from resources, the default poster is
 * a landscape one, and the subtitle is hidden on every bind.
 */
package com.vallenex.android.itvfusion.devices.shared.downloads;

import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;

import com.vallenex.android.cachers.ImageCacher;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.utils.DetailedInfoProvider;
import com.vallenex.android.utils.async.Promise;

public class VodEpisodeViewHolder extends VodViewHolder {

    public VodEpisodeViewHolder(View itemView, ListItemAdapterCallbacks callbacks,
                                Promise.Holder promiseHolder, ImageCacher imageCacher, DetailedInfoProvider detailedInfoProvider) {
        super(itemView, callbacks, promiseHolder, imageCacher, detailedInfoProvider);

        Resources res = itemView.getContext().getResources();
        int overviewImageWidth = res.getDimensionPixelSize(R.dimen.dl_image_landscape_width);
        int overviewImageHeight = res.getDimensionPixelSize(R.dimen.dl_image_landscape_height);

        // These layout params replace the container's existing ones, fixing its width and height
        // to the landscape pixel sizes.
        imageContainer.setLayoutParams(new LinearLayout.LayoutParams(overviewImageWidth, overviewImageHeight));
    }

    @Override
    public void bind(VodListItem item) {
        super.bind(item);
        // The subtitle is hidden after the base bind has run, so this step comes last on every
        // bind.
        subtitle.setVisibility(View.GONE);
    }

    @Override
    public int getDefaultPoster() {
        return R.drawable.default_poster_landscape;
    }

}
