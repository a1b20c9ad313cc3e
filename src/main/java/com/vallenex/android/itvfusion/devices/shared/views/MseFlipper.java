/*
 * Shows a two-page flipper for screen devices: page 0 is an inflated list, and clicking a row
 * opens page 1, a holder of action buttons set up for the clicked device. Callers set the list
 * adapter and register actions with addAction before rows are clicked. showActions then walks
 * every registered action and picks its icon, enabled state, tag and visibility from the device
 * and from whether the session has playback. When exactly one action is registered, a row click
 * opens the actions page and clicks that action at once. hide, show and isShown act on this view's
 * own visibility only.
 */
package com.vallenex.android.itvfusion.devices.shared.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.widget.TextViewCompat;

import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.interfaces.VisibilitySwitcher;
import com.vallenex.android.multiscreen.ItvScreenDevice;
import com.vallenex.android.utils.UIUtils;

public class MseFlipper extends ViewFlipper implements AdapterView.OnItemClickListener,
        VisibilitySwitcher {

    /**
     * Kept so update can refresh the list; it stays null until setListAdapter runs, and update
     * then does nothing.
     */
    private ArrayAdapter<ItvScreenDevice> mAdapter;
    private LinearLayout mList;
    private LinearLayout mActions;
    /**
     * String resource id for the list heading; -1 means no heading is set and the layout's own
     * title text stays.
     */
    private int mListTitle = -1;

    public MseFlipper(Context context) {
        super(context);
        initializeMseFlipper(context);
    }

    public MseFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the attribute-set constructor reads a title, and it must store it before
        // initializeMseFlipper, which applies it while inflating the list.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable
                .MseFlipper, 0, 0);
        try {
            // Reads index 1 of the MseFlipper styleable; a missing attribute yields -1, which is
            // the same no-title marker.
            mListTitle = a.getResourceId(1, -1);
        } finally {
            a.recycle();
        }
        initializeMseFlipper(context);
    }

    private void initializeMseFlipper(Context context) {
        mList = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.mse_list, null);
        TextView title;

        if (mListTitle != -1) {
            title = (TextView) mList.findViewById(R.id.mse_list_title);
            title.setText(mListTitle);
        }
        ((ListView) mList.findViewById(R.id.mse_list)).setOnItemClickListener(this);

        mActions = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.mse_actions, null);

        // Child order fixes the page numbers used elsewhere: the list becomes index 0 and the
        // actions container index 1, matching setDisplayedChild in showList, showActions and
        // isShowingActions.
        addView(mList);
        addView(mActions);
    }

    public void showList(CommonInfo info) {
        ListView scrollView = (ListView) mList.findViewById(R.id.mse_list);
        // The CommonInfo is carried on the ListView's tag; nothing in this class reads it back.
        scrollView.setTag(info);
        setVisibility(View.VISIBLE);

        setDisplayedChild(0);
    }

    /**
     * With a null device, icons, enabled state and the title keep their previous values, but every
     * tag is still cleared and push/pull visibility is still refreshed before the flip.
     */
    private void showActions(ItvScreenDevice device) {
        setVisibility(View.VISIBLE);
        LinearLayout holder = (LinearLayout) mActions.findViewById(R.id.mse_actions_holder);
        int childCount = holder.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = holder.getChildAt(i);
            int id = child.getId();
            if (device != null) {
                ImageView iconView = (ImageView) child.findViewById(R.id.itv_screen_action_icon);
                if (id == R.id.mse_list_push) {
                    iconView.setImageDrawable(device.getPushIconDrawable(getContext()));
                } else if (child.getId() == R.id.mse_list_pull) {
                    iconView.setImageDrawable(device.getPullIconDrawable(getContext()));
                } else {
                    iconView.setImageDrawable(UIUtils.getMSCSDrawable(getContext(), "e9c2",
                            R.color.mscs_icon_color, R.color.mscs_icon_color));
                }

                // A device without a communicator class gets the action enabled only if addAction
                // flagged it allowedForLocal. The cast unboxes that tag, so each child of the
                // holder is expected to come from addAction.
                if (device.getCommunicatorClass() == null) {
                    boolean isLocal = (boolean) child.getTag(R.id.allowed_for_local);
                    if (isLocal) {
                        child.setEnabled(true);
                    } else {
                        child.setEnabled(false);
                    }
                } else {
                    child.setEnabled(true);
                }
            }

            // This tag is what an action's click listener can read back; a null device or one with
            // no identifier leaves it null.
            if (device != null && device.getIdentifier() != null) {
                child.setTag(device);
            } else {
                child.setTag(null);
            }

            if (id == R.id.mse_list_pull || id == R.id.mse_list_push) {
                SessionDataManager manager =
                        ItvSession.getInstance().getSessionData();
                if (manager != null && manager.hasPlayback()) {
                    child.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the push and pull slots taking up their
                    // space, so the other actions do not shift.
                    child.setVisibility(View.INVISIBLE);
                }
            }
        }

        if (device != null) {
            TextView title = (TextView) mActions.findViewById(R.id.mse_actions_title);
            title.setText(device.getName());
        }

        setDisplayedChild(1);
    }

    @Override
    public void hide() {
        this.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        this.setVisibility(View.VISIBLE);
    }

    public boolean isShowingActions() {
        // Relies on the overridden isShown, so only this view's own visibility counts, not its
        // parents'.
        return isShown() && getDisplayedChild() == 1;

    }

    @Override
    public boolean isShown() {
        return getVisibility() == View.VISIBLE;
    }

    public void setListAdapter(ArrayAdapter<ItvScreenDevice> adapter) {
        this.mAdapter = adapter;
        ListView scrollView = (ListView) mList.findViewById(R.id.mse_list);
        scrollView.setAdapter(this.mAdapter);
    }

    public void update() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The id decides how showActions treats the view: R.id.mse_list_push and R.id.mse_list_pull
     * get the device's push and pull icons and follow playback visibility, while any other id gets
     * a fixed icon.
     */
    public void addAction(int actionName, int id, boolean allowedForLocal, OnClickListener listener) {
        LinearLayout holder = (LinearLayout) mActions.findViewById(R.id.mse_actions_holder);
        // attachToRoot is false so the holder's layout params are used without attaching yet; the
        // view is added once, at the end.
        View action = LayoutInflater.from(getContext()).inflate(R.layout.itv_screen_actions, holder, false);
        action.setId(id);
        action.setOnClickListener(listener);
        action.setTag(R.id.allowed_for_local, allowedForLocal);
        TextView textView = (TextView) action.findViewById(R.id.itv_screen_action_name);
        TextViewCompat.setTextAppearance(textView, android.R.style.TextAppearance_Holo_Medium);
        textView.setMaxLines(2);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(actionName);
        holder.addView(action);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LinearLayout holder = (LinearLayout) mActions.findViewById(R.id.mse_actions_holder);
        // Counted before showActions. With exactly one action, picking a row runs that action
        // right after showActions has set its tag and state, so no second tap is needed.
        int childCount = holder.getChildCount();
        // The row view's tag must hold an ItvScreenDevice or null for this cast.
        showActions((ItvScreenDevice) view.getTag());
        if (childCount == 1) {
            View child = ((LinearLayout)mActions.findViewById(R.id.mse_actions_holder)).getChildAt(0);
            child.performClick();
        }
    }
}
