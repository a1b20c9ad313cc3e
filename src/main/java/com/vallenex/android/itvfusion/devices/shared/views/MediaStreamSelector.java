/*
 * Builds a hidden track-selection panel and fills it with audio and subtitle tracks as radio
 * groups. Each call to add puts a fresh RadioGroup into one of the two lists and tags every button
 * with its group id, language code and name. When a button becomes checked, onCheckedChanged
 * rebuilds a Track from those tags and reports it to the listener. show and clear switch the
 * panel's visibility along with the displayed flag, and close also notifies the listener.
 */
package com.vallenex.android.itvfusion.devices.shared.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vallenex.android.TrackUtils;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.App;
import com.vallenex.android.playback.Track;

import java.util.Map;

public class MediaStreamSelector implements CompoundButton.OnCheckedChangeListener {

    private Context mContext;
    private android.widget.LinearLayout mContentAudioList;
    private android.widget.LinearLayout mContentSubtitleList;
    private boolean displayed = false;
    private ConstraintLayout parentLayout;
    private OnItemSelectionChangedListener mListener;

    private int initialTopPadding;
    private int initialBottomPadding;

    public MediaStreamSelector(Context context, boolean isAudioTrackToBeHidden) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        parentLayout = (ConstraintLayout)inflater.inflate(R.layout.fullscreen_media_layout, null);


        mContentAudioList = parentLayout.findViewById(R.id.audio_view_list);
        mContentSubtitleList = parentLayout.findViewById(R.id.subtitle_view_list);


        ImageView closeButton = parentLayout.findViewById(R.id.exit_button);

        View bottomElement = parentLayout.findViewById(R.id.bottom_element);

        closeButton.setOnClickListener(v -> close());
        // The close button and bottom element are hidden, though the click handler is still
        // attached.
        if (isAudioTrackToBeHidden) {
            closeButton.setVisibility(View.GONE);
            bottomElement.setVisibility(View.GONE);

        }

        // The panel starts hidden, and the padding is recorded here so updateCutoutSpacing can add
        // insets on top of the layout's own padding.
        clear();
        initialTopPadding = parentLayout.getPaddingTop();
        initialBottomPadding = parentLayout.getPaddingBottom();
    }

    public void clearAll() {
        mContentAudioList.removeAllViews();
        mContentSubtitleList.removeAllViews();
    }

    public void add(int screenId, boolean isSubtitleOn, int titleId, int groupId, int selectedIndex, Track... tracks) {
        if (tracks == null) {
            return;
        }

        // With subtitles off, index 0 is selected whatever index was passed in.
        if (titleId == R.string.generic_lbl_subtitles_cc_short) {
            if (!isSubtitleOn) //when subtitles are set to off, then none is selected
                selectedIndex = 0;
        } else if (titleId == R.string.playback_lbl_audio) {
            Map<String, Track> map = App.languageStreamsMap;
            // Audio tracks are renamed and reordered only when the shared map and the track array
            // are both non-empty, and the selected index becomes the one TrackUtils returns.
            if (map.size() > 0 && tracks.length > 0) {
                selectedIndex = TrackUtils.renameAndSortAudioTracks(selectedIndex, map, tracks);
            }
        }



        final RadioGroup radioGroup = new RadioGroup(mContext);
        radioGroup.setId(R.id.radio_group);
        radioGroup.setOrientation(RadioGroup.VERTICAL);

        // selectedId stays -1 if selectedIndex matches no track, and check(-1) then leaves the
        // group with nothing selected.
        int selectedId = -1;
        for (int i = 0; i < tracks.length; i++) {
            RadioButton radioButton = (RadioButton) LayoutInflater.from(mContext).inflate(R.layout.fullscreen_media_radio_button, radioGroup, false);

            // getName is passed to setText as a resource id; a value of -1 falls back to the
            // language name.
            if ( tracks[i].getName() != -1)
                radioButton.setText(tracks[i].getName());
            else
                radioButton.setText(tracks[i].getLanguageName());

            radioButton.setTag(R.id.group_id, groupId);
            radioButton.setTag(R.id.language_code, tracks[i].getLangCode());
            radioButton.setTag(R.id.name, tracks[i].getName());
            // The button's id is its position in tracks, and onCheckedChanged reports it as the
            // track index.
            radioButton.setId(i);

            if (i == selectedIndex) {
                selectedId = i;
            }

            radioButton.setOnCheckedChangeListener(this);

            radioGroup.addView(radioButton);
        }


        // Screen id 2 targets the audio list and any other value targets the subtitle list; either
        // list holds only its latest group.
        if (screenId == 2) {
            mContentAudioList.removeAllViews();
            mContentAudioList.addView(radioGroup);
        } else {
            mContentSubtitleList.removeAllViews();
            mContentSubtitleList.addView(radioGroup);
        }

        // Checking the button after it is attached fires onCheckedChanged for it, so the listener
        // also learns of the initial selection.
        radioGroup.check(selectedId);
    }

    public void setOnItemSelectionChangedListener(OnItemSelectionChangedListener onTrackSelectedListener) {
        mListener = onTrackSelectedListener;
    }

    public boolean isDisplayed() {
        return displayed;
    }

    /**
     * A listener must be set before the close button is tapped, since onClose is called without a
     * check.
     */
    private void close() {
        clear();
        mListener.onClose();
    }

    public void clear() {
        displayed = false;

        parentLayout.setVisibility(View.GONE);
    }

    public void show() {
        displayed = true;

        parentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking the previously selected button also fires this callback, and skipping that
        // case means only the newly chosen track is reported.
        if (!isChecked) {
            return;
        }

        int groupId = (int) buttonView.getTag(R.id.group_id);
        String languageCode = (String) buttonView.getTag(R.id.language_code);
        int index = buttonView.getId();
        int name = (int) buttonView.getTag(R.id.name);
        Track track = new Track(mContext, languageCode, name, (byte)-1, index);



        if (mListener != null) {
            mListener.onItemSelectionChanged(groupId, track);
        }
    }

    public View getView() {
        return parentLayout;
    }

    /**
     * Insets are added to the padding recorded at construction, so repeated calls replace earlier
     * insets rather than adding to them; a top padding of 16 with an inset of 24 gives 40 every
     * time.
     */
    public void updateCutoutSpacing(int insetLeft, int insetTop, int insetRight, int insetBottom) {
        if (parentLayout != null) {
            parentLayout.setPadding(insetLeft, insetTop + initialTopPadding, insetRight, insetBottom + initialBottomPadding);
        }
    }

    public interface OnItemSelectionChangedListener {
        void onItemSelectionChanged(int mediaStreamType, Track track);

        void onClose();
    }

}
