package com.vallenex.android.itvfusion.devices.shared.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.images.Size;
import com.vallenex.android.ItvParentObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.utils.DetailsInfoUtils;
import com.vallenex.android.remotescheduler.NdvrQuotaParent;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Custom RecyclerView Adapter to support data replacement (with DiffUtils) and
 * fragile promise support.
 */
public abstract class RecyclerAdapter<T extends CommonInfo> extends RecyclerView.Adapter<RecyclerAdapter.RecyclerVH>
        implements View.OnClickListener {
    private static final String TAG = RecyclerAdapter.class.getSimpleName();

    /**
     * Shared by every adapter instance; it is decoded only once, by the first constructor call,
     * and is then reused for the rest of the process.
     */
    private static Bitmap mask = null;
    final String mRestricted;
    protected final Promise.Holder hopes;
    private AdapterView.OnItemClickListener mClickListener;
    private int lastNotifiedPresentedItem = -1;
    private OnDataPresentedListener mDataListener;
    private ItvParentObject rootObject;

    /**
     * @param context context used to load resources
     * @param hopes holder providing the fragile promise scope for image callbacks
     */
    protected RecyclerAdapter(Context context, Promise.Holder hopes) {
        Resources resources = context.getResources();
        mRestricted = resources.getString(R.string.parental_lbl_restricted_content);
        this.hopes = hopes;
        // Stable ids let RecyclerView keep views across data changes. The ids come from getItemId,
        // so items whose hashCode values collide will share an id.
        setHasStableIds(true);
        if (mask == null) {
            Bitmap maskBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.alpha_mask2);
            //Alpha only image only include shape information.
            mask = maskBitmap.extractAlpha();
        }
    }

    @Override
    public RecyclerVH onCreateViewHolder(final ViewGroup parent, int viewType) {
        return createViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerVH holder, int position) {
        T object = getItem(position);
        holder.setTag(object, position);
        try {
            holder.presentItem(object);
            // Only positions beyond the furthest one already reported cause a callback. Scrolling
            // back up and rebinding earlier rows stays silent until the counter is reset.
            if (mDataListener != null && position > lastNotifiedPresentedItem) {
                lastNotifiedPresentedItem = position;
                mDataListener.onDataPresented(rootObject, position, getItemCount());
            }
        } catch (InstantiationException | Resources.NotFoundException e) {
            ItvLog.w(TAG, e.toString());
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode cut to a long. Two equal items in the list would report
        // the same id.
        return getItem(position).hashCode();
    }

    /**
     * Data accessor getter.
     * @return immutable view of the underlying data list.
     */
    public final List<T> asList() {
        return Collections.unmodifiableList(getData());
    }

    /**
     * Data accessor setter. Elements are merely added to existing ones
     * @param list items to append
     * @see #replaceAll(List)
     */
    public final void addAll(List<T> list) {
        // The old size is read before appending, so the inserted range begins at the first new
        // index. For example, 10 existing items plus 5 new ones notify the range 10..14.
        final int start = getData().size();
        final int size = list.size();
        getData().addAll(list);
        notifyItemRangeInserted(start, size);
    }

    /**
     * Convenience method calling {@link #replaceAll(List, boolean)} with the second argument set to false.
     * @param list new data
     */
    public void replaceAll(List<T> list) {
        replaceAll(list, false);
    }

    /**
     * Calculates diff between this data and {@param list} and replaces them when necessary.
     * Be aware that processing large data set might take a while. Use {@link #addAll(List)} in such situations.
     * @param list new data
     * @param areItemsAlsoContentsTheSame true if items must be notified of being updated. use with care to avoid view rebinding
     */
    public void replaceAll(List<T> list, final boolean areItemsAlsoContentsTheSame) {
        // The list is about to change, so presentation progress starts again from position -1 and
        // every position will be reported again.
        resetPresentedItemsCounter();

        // The snapshot is taken before getData() is cleared below. Without this copy the diff
        // would compare the new list against itself.
        final List<T> oldList = new ArrayList<>(getData());
        final List<T> newList = list;

        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldList.size();
            }

            @Override
            public int getNewListSize() {
                return newList.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Identity is decided by content id alone. getContentId() must not return null for
                // any old item, or equals throws.
                return oldList.get(oldItemPosition).getContentId().equals(newList.get(newItemPosition).getContentId());
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                // When the flag is true, contents are never the same, so every matched item is
                // reported as changed and rebound.
                return !areItemsAlsoContentsTheSame && areItemsTheSame(oldItemPosition, newItemPosition);
            }
        });

        // The backing data is swapped before dispatching the diff. RecyclerView then reads the new
        // items when it handles the change notifications.
        getData().clear();
        getData().addAll(list);
        diffResult.dispatchUpdatesTo(this);
    }

    /**
     * Item decoration drawing a divider below every child except the last one.
     */
    public static class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {
        private final Drawable divider;

        public HorizontalDividerItemDecoration(Drawable divider) {
            // The drawable is mutated so that setBounds here does not alter the shared drawable
            // state used elsewhere.
            this.divider = divider.mutate();
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int height = divider.getIntrinsicHeight();
            // The last visible child is skipped, so no divider is drawn after it. With zero or one
            // child the loop does not run.
            final int childCount = parent.getChildCount() - 1;

            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + height;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    /**
     * Sets the click listener notified for each item of this {@link RecyclerAdapter}.
     * @param listener listener
     */
    public final void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.mClickListener = listener;
    }

    /**
     * Sets the listener notified when a further item has been presented.
     *
     * @param listener listener
     */
    public final void setOnDataPresentedListener(OnDataPresentedListener listener) {
        this.mDataListener = listener;
    }

    public final void resetPresentedItemsCounter() {
        lastNotifiedPresentedItem = -1;
    }

    /**
     * Callback. Is called when object is clicked
     * Giving details on the object
     * @param view view on which the click went
     */
    @Override
    public final void onClick(View view) {
        if (mClickListener != null) {
            // The position is the current adapter position when the view sits in a RecyclerView,
            // else the R.id.index tag written in setTag during binding. A clicked view that was
            // never bound would fail this cast. The parent and id are always passed as null and 0.
            int position = (int) view.getTag(R.id.index);
            if (view.getParent() instanceof RecyclerView) {
                int adapterPosition = ((RecyclerView) view.getParent()).getChildAdapterPosition(view);
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    position = adapterPosition;
                }
            }
            mClickListener.onItemClick(null, view, position, 0);
        }
    }

    @Override
    public int getItemCount() {
        return getData().size();
    }

    public void setRootObject(ItvParentObject rootObject) {
        this.rootObject = rootObject;
    }
    private Bitmap getMask() {
        return mask;
    }

    /**
     * View holder loading its poster image through fragile promises.
     */
    public abstract class RecyclerVH<U> extends RecyclerView.ViewHolder {
        /**
         * The callback is tied to the fragile scope of the adapter's holder. This lets image
         * results be dropped when that scope ends.
         */
        protected Promise.UICallback<ImagePromise.Result> imageCallback = new Promise.UICallback<ImagePromise.Result>(hopes.getFragile()) {
            @Override
            protected void onArrival(ImagePromise.Result result) {
                if (poster != null) {
                    // A poster hidden as INVISIBLE is shown again once an image arrives. A
                    // drawable takes precedence over a bitmap.
                    if (poster.getVisibility() == View.INVISIBLE) {
                        poster.setVisibility(View.VISIBLE);
                    }
                    if (result.drawable != null) {
                        poster.setImageDrawable(result.drawable);
                    } else if (result.bitmap != null) {
                        poster.setImageBitmap(result.bitmap);
                    }
                }
                onImage(result);
            }

            @Override
            protected void onError(Exception exception) {
                onImage(null);
            }
        };

        protected CommonInfo item;
        protected final ImageView poster;
        protected final Drawable initial;
        protected Size imageRequestSize;
        protected ImagePromise imagePromise;

        public RecyclerVH(View itemView, @IdRes int imageResId) {
            this(itemView, imageResId,null);
        }

        public RecyclerVH(View itemView) {
            this(itemView, -1);
        }

        public RecyclerVH(View itemView, @IdRes int imageResId, Size imageRequestSize) {
            super(itemView);
            // The quota section view is the only item view that does not forward clicks to the
            // adapter.
            if (itemView.getId() != R.id.details_info_quota_section) {
                itemView.setOnClickListener(RecyclerAdapter.this);
            }
            poster = (ImageView) itemView.findViewById(imageResId);
            initial = poster != null ? poster.getDrawable() : null;
            this.imageRequestSize = imageRequestSize;
        }

        /**
         * Binds the given model to this holder's views.
         * @param model item to present
         * @throws InstantiationException if the item cannot be presented
         */
        public abstract void presentItem(U model) throws InstantiationException;

        protected void setTag(T object, int position) {
            itemView.setTag(object);
            itemView.setTag(R.id.index, position);
        }

        public void presentImage(CommonInfo item, ImageUsage usage) {
            presentImage(item, usage, Collections.emptyList(), Collections.emptyList());
        }

        protected void onImage(ImagePromise.Result result) {
        }

        public void presentDetailsInfoEpisodeListImage(CommonInfo item) {
            // Any pending image load for the previous item is cancelled first. This stops a late
            // result from painting this recycled view.
            recycle();
            this.item = item;
            if (poster != null) {
                poster.setImageDrawable(initial);
                ViewGroup.LayoutParams layoutParams = poster.getLayoutParams();
                DetailsInfoUtils.promiseLoadImages(poster, item, layoutParams.width, layoutParams.height, imageCallback, ItvSession.getInstance().getEdgeManager());
            }
        }

        void presentImage(CommonInfo item, ImageUsage usage, Collection<String> imageWhiteList, Collection<String> imageBlacklist) {
            recycle();
            this.item = item;
            // NdvrQuotaParent items get no image request. Any earlier request has still been
            // cancelled by recycle().
            if (!(item instanceof NdvrQuotaParent)) {
                if (poster == null) {
                    return;
                }
                poster.setImageDrawable(initial);
                ViewGroup.LayoutParams layoutParams = poster.getLayoutParams();

                int wWidth = layoutParams.width;
                int wHeight = layoutParams.height;

                // An explicit request size overrides the poster's layout size. Layout params may
                // be MATCH_PARENT or WRAP_CONTENT, which are negative values, rather than pixels.
                if(imageRequestSize!=null){
                    wWidth = imageRequestSize.getWidth();
                    wHeight = imageRequestSize.getHeight();
                }

                imagePromise = UIUtils.makeImagePromise(item, usage, wWidth, wHeight, usage != ImageUsage.CH_LOGO, imageWhiteList, imageBlacklist);
                // The subscription is recurring, so the callback may fire more than once per
                // request. recycle() must unsubscribe it.
                imagePromise.subscribeRecurring(imageCallback);
            }
        }

        protected void recycle() {
            if (imagePromise != null) {
                imagePromise.cancel();
                // The callback is unsubscribed as well as the promise being cancelled, so no
                // further onArrival reaches this holder.
                imagePromise.unsubscribe(imageCallback);
                imagePromise = null;
            }
            item = null;
        }
    }

    protected abstract T getItem(int position);
    protected abstract RecyclerVH createViewHolder(View view, int viewType);
    protected abstract List<T> getData();

    public interface OnDataPresentedListener {
        void onDataPresented(ItvParentObject rootObject, int pos, int size);
    }
}
