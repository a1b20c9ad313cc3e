/*
 * Lists avatar images in an ArrayAdapter and marks the one chosen through setSelectedAvatar.
 * getView reuses or inflates an avatar_item row, loads the avatar string at that position through
 * AppUtils.setAvatar, and shows a check icon only when that string equals the selected value.
 */
package com.vallenex.android.itvfusion.devices.shared.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.widget.TextDrawable;

import java.util.List;

public class AvatarsAdapter extends ArrayAdapter<String> {

    /**
     * UIUtils.getCharFromHex turns this hex code into a single character, which is drawn as the
     * check icon.
     */
    private static final String CHECK_CODE = "e906";

    private final Context mContext;
    private final List<String> mListAvatars;
    /**
     * Starts empty, so no row is checked until a selection is set. The value must not be null,
     * because showCheckIfSelected calls equals on it.
     */
    private String mSelectedAvatar = "";

    public AvatarsAdapter(Context context, List<String> list) {
        super(context, 0, list);
        mContext = context;
        mListAvatars = list;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.avatar_item, parent, false);
        }

        // Lookup view for data population
        AppUtils.setAvatar((ImageView) convertView.findViewById(R.id.avatar), mListAvatars.get(position));
        showCheckIfSelected(convertView, position);
        return convertView;
    }

    private void showCheckIfSelected(View convertView, int position) {

        // The comparison is by string equality, so every list entry equal to the selected value is
        // checked.
        if (mSelectedAvatar.equals(mListAvatars.get(position))) {
            setCheckedIcon(convertView);
        } else {
            // A reused row may still show the check from an earlier position, so the check is
            // hidden explicitly.
            convertView.findViewById(R.id.checked).setVisibility(View.GONE);
        }
    }

    /**
     * Only stores the value. Rows already on screen change only when the adapter draws them again,
     * for example after notifyDataSetChanged.
     */
    public void setSelectedAvatar(String selectedAvatar) {
        this.mSelectedAvatar = selectedAvatar;
    }

    public String getSelectedAvatar() {
        return mSelectedAvatar;
    }

    private void setCheckedIcon(View convertView) {

        final ImageView checked = convertView.findViewById(R.id.checked);
        int textColorResId = android.R.color.white;
        int backgroundColor = R.color.black;
        checked.setImageDrawable(new TextDrawable(mContext,
                String.valueOf(UIUtils.getCharFromHex(CHECK_CODE)),
                textColorResId,
                backgroundColor));
        checked.setVisibility(View.VISIBLE);
    }
}
