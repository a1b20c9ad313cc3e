/*
 * Builds a panel of radio choices for the cast session's audio and subtitle tracks and reports the
 * user's picks. Callers set the tracks and then call loadData. getAudioSubsPair splits the Cast
 * tracks into Track lists and picks default positions from session preferences and the saved
 * show-text setting. loadData prefers positions remembered in CastManager, and add builds one
 * RadioGroup per kind. allowUpdate stays false during the rebuild so that programmatic checks are
 * not reported; after that, each check by the user stores its position in CastManager and calls
 * the listener. The panel from getView is shown and hidden by changing its visibility.
 */
package com.vallenex.android.itvfusion.devices.shared.cast.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pair;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.gms.cast.MediaTrack;
import com.vallenex.android.ItvSession;
import com.vallenex.android.TrackUtils;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.App;
import com.vallenex.android.itvfusion.devices.shared.cast.CastManager;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.playback.Track;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CastMediaStreamSelector implements CompoundButton.OnCheckedChangeListener {
    private final Context mContext;
    private final View mRootView;
    private final LinearLayout mContentAudioList;
    private final LinearLayout mContentSubtitleList;
    private final ConstraintLayout parentLayout;
    /**
     * Shown in place of the subtitle list when the only subtitle choice is the off entry.
     */
    private final RadioButton mMissingSubtitlesView;
    /**
     * Can be replaced with null through setMediaTracks; loadData checks for that.
     */
    private List<MediaTrack> mMediaTracks = new ArrayList<MediaTrack>();
    /**
     * While false, onCheckedChanged ignores check events; loadData clears it while rebuilding and
     * sets it when done.
     */
    boolean allowUpdate = false;

    public CastMediaStreamSelector(Context context, View rootView) {
        mContext = context;
        mRootView = rootView;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the panel appears only after the caller adds getView() to
        // a view hierarchy.
        parentLayout = (ConstraintLayout) inflater.inflate(R.layout.cast_media_layout, null);

        mContentAudioList = parentLayout.findViewById(R.id.audio_view_list);
        mContentSubtitleList = parentLayout.findViewById(R.id.subtitle_view_list);
        mMissingSubtitlesView = parentLayout.findViewById(R.id.subtitle_not_available);


        ImageView exitButton = parentLayout.findViewById(R.id.exit_button);
        exitButton.setImageDrawable(VectorDrawableCompat.create(context.getResources(), R.drawable.cast_close_button, context.getTheme()));

        exitButton.setOnClickListener(view -> close());
    }

    public void clearAll() {
        mContentAudioList.removeAllViews();
        mContentSubtitleList.removeAllViews();
    }

    public interface OnItemSelectionChangedListener {
        void onItemSelectionChanged(long id, int groupId, String languageCode);
    }

    private OnItemSelectionChangedListener mListener;

    /**
     * selectedId is a position in items, matched against the loop index. An unavailable list under
     * the short subtitles header forces position 0. Audio lists may be reordered by TrackUtils
     * when App.languageStreamsMap is non-empty, and the returned position replaces selectedId.
     */
    public void add(int groupId, boolean available, int headerText, int selectedId, Track... items) {
        if (items == null)
            return;
        if(headerText == R.string.generic_lbl_subtitles_cc_short && !available) {
            selectedId = 0;
        } else if (headerText == R.string.playback_lbl_audio){
            Map<String, Track> languageStreamsMap = App.languageStreamsMap;
            if(languageStreamsMap.size() > 0 && items.length > 0) {
                selectedId = TrackUtils.renameAndSortAudioTracks(selectedId, languageStreamsMap, items);
            }
        }
        RadioGroup radioGroup = new RadioGroup(mContext);
        radioGroup.setId(R.id.radio_group);
        radioGroup.setOrientation(RadioGroup.VERTICAL);

        // Stays -1 when selectedId matches no position, and check(-1) then leaves nothing
        // selected.
        int selectedRadioId = -1;
        for (int i = 0; i < items.length; i++) {
            final RadioButton radioButton = (RadioButton) LayoutInflater.from(mContext)
                    .inflate(R.layout.cast_media_radio_button, radioGroup, false);
            // When getName() is -1, the label uses the full track name, or the language name if
            // the full name is empty.
            if (items[i].getName() != -1) {
                radioButton.setText(items[i].getName());
            } else {
                radioButton.setText(TextUtils.isEmpty(items[i].getFullTrackName()) ? items[i].getLanguageName() : items[i].getFullTrackName());
            }
            radioButton.setTag(R.id.group_id, groupId);
            // The listener receives the track's array index and the "langCode-name" text stored in
            // these tags, not the button position.
            radioButton.setTag(R.id.media_track_id, items[i].getArrIndex());
            radioButton.setTag(R.id.track_full_name, items[i].getLangCode() + "-" + (TextUtils.isEmpty(items[i].getFullTrackName()) ? items[i].getLanguageName() : items[i].getFullTrackName()));
            // The view id is the position, so check(selectedRadioId) and the getId() value saved
            // in CastManager both refer to positions in items.
            radioButton.setId(i);
            if (i == selectedId) {
                selectedRadioId = i;
            }

            radioButton.setOnCheckedChangeListener(this);
            radioGroup.addView(radioButton);
        }

        // group 2 holds the audio tracks, any other group the subtitles
        if (groupId == 2) {
            // Each call replaces the previous group of its kind, so calling add again rebuilds
            // that list rather than appending to it.
            mContentAudioList.removeAllViews();
            mContentAudioList.addView(radioGroup);
        } else {
            mContentSubtitleList.removeAllViews();
            mContentSubtitleList.addView(radioGroup);
        }

        // Checking a button fires onCheckedChanged; during loadData it is ignored because
        // allowUpdate is false.
        radioGroup.check(selectedRadioId);
    }

    public void setOnItemSelectionChangedListener(OnItemSelectionChangedListener listener) {
        this.mListener = listener;
    }

    private void close() {
        parentLayout.setVisibility(View.GONE);
    }

    public void show() {
        parentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Unchecks are ignored, as are checks made while the lists are being rebuilt.
            if (isChecked && this.allowUpdate) {
                int groupId = (int) compoundButton.getTag(R.id.group_id);
                // NOTE : getting the track UID for audio track
                int selectedId = (int) compoundButton.getTag(R.id.media_track_id);
                // NOTE : getting the track fullname for audio track
                String trackName = (String) compoundButton.getTag(R.id.track_full_name);
                // Group 0 stores the subtitle position and every other group stores the audio
                // position. mListener must have been set before the user can pick, because it is
                // called without a null check.
                if(groupId == 0) {
                    CastManager.getInstance().setLastSelectedSubtitleIndex(compoundButton.getId());
                } else {
                    CastManager.getInstance().setLastSelectedAudioIndex(compoundButton.getId());
                }
                mListener.onItemSelectionChanged(selectedId, groupId, trackName);
            }
    }

    public View getView() {
        return parentLayout;
    }

    public void setMediaTracks(List<MediaTrack> mediaTracks) {
        mMediaTracks = mediaTracks;
    }

    public void loadData(ItvSession session) {
        // Blocks reporting until both lists are rebuilt and their default buttons checked.
        this.allowUpdate = false;
        // With no track list, a generic error toast is shown and the current lists stay unchanged.
        if (mMediaTracks == null) {
            AppUtils.toastShortMessage(this.mRootView, R.string.rec_msg_er_generic);
            return ;
        }
        Pair<Pair<Integer, List<Track>>, Pair<Integer, List<Track>>> data =
                                getAudioSubsPair(mMediaTracks, this.mContext, session);

        Pair<Integer, List<Track>> audios = data.first;
        Pair<Integer, List<Track>> subtitles = data.second;

        this.clearAll();
        // -1 means no audio position was remembered; the computed default is used instead, with
        // Math.max turning a negative value into 0.
        int audioLoad = CastManager.getInstance().getLastSelectedAudioIndex();
        this.add(2, true, R.string.playback_lbl_audio, (audioLoad == -1 ? Math.max(audios.first, 0) : audioLoad),
                                                                            audios.second.toArray(new Track[0]));

        // Position 0 is always the off entry, so more than one entry means at least one real
        // subtitle track; with only off, the list is hidden.
        if (subtitles.second.size() > 1) {
            int subLoad = CastManager.getInstance().getLastSelectedSubtitleIndex();
            this.mContentSubtitleList.setVisibility(View.VISIBLE);
            this.mMissingSubtitlesView.setVisibility(View.GONE);
            this.add(0, true, R.string.generic_lbl_subtitles, (subLoad == -1 ? Math.max(subtitles.first, 0) : subLoad),
                    subtitles.second.toArray(new Track[0]));
        }
        else {
            this.mContentSubtitleList.setVisibility(View.GONE);
            this.mMissingSubtitlesView.setVisibility(View.VISIBLE);
        }
        this.allowUpdate = true;
    }


    public static Track generateTrack(Context context, final MediaTrack mediaTrack) {
            // An empty Cast track name becomes "und". The Cast track id is passed to the Track as
            // an int.
            final Track t = new Track(context, TextUtils.isEmpty(mediaTrack.getName()) ? "und" : mediaTrack.getName(),
                    mediaTrack.getLanguage(),
                    -1,
                    (byte) -1,
                    (int) mediaTrack.getId());

            return t;
    }

    public static Pair<Pair<Integer, List<Track>>, Pair<Integer, List<Track>>>
                getAudioSubsPair(List<MediaTrack> mediaTracks,  Context context, ItvSession session) {
        // Tracks and names are added together, so an index found in audiosName refers to the same
        // track in audios.
        List<Track> audios = new ArrayList<>();
        List<String> audiosName = new ArrayList<>();
        // format: $lang$-$name$
        for (MediaTrack mediaTrack : mediaTracks) {
            if (mediaTrack.getType() == MediaTrack.TYPE_AUDIO) {
                // Because of operator precedence, an empty language gives just "und"; otherwise
                // the name is language, dash, track name, for example "en-Stereo".
                audiosName.add(TextUtils.isEmpty(mediaTrack.getLanguage()) ? "und" : mediaTrack.getLanguage() + "-" + mediaTrack.getName() );

                audios.add(generateTrack(context, mediaTrack));
            }
        }

        List<Track> subtitles = new ArrayList<>();
        List<String> subtitlesName = new ArrayList<>();
        final String offline = context.getString(R.string.generic_opt_off);

        // The off entry always takes index 0, so subtitle index 0 means subtitles off.
        subtitlesName.add(offline);
        subtitles.add(new Track(context,
                offline,
                offline,
                R.string.generic_opt_off,
                (byte) 0,
                0));

        for (MediaTrack mediaTrack : mediaTracks) {
            if (mediaTrack.getType() == MediaTrack.TYPE_TEXT) {
                subtitlesName.add(TextUtils.isEmpty(mediaTrack.getLanguage()) ? "und" : mediaTrack.getLanguage() + "-" + mediaTrack.getName() );
                subtitles.add(generateTrack(context, mediaTrack));
            }
        }

        // Both default to 0, the first audio track and subtitles off, when no preference matches.
        int playedSub = 0, playedAudio = 0;
        String[] audiosArray = audiosName.toArray(new String[0]);
        // Only elements [0] and [1] are read, so a non-null preference array needs at least two
        // entries.
        String[] prufAudio = session.getSessionData().getPreferredAudio();;
        String[] prufSub = session.getSessionData().getPreferredSubtitles();

        int firstPreferred = TrackUtils.getPreferredTrackIndex(audiosArray, prufAudio != null? prufAudio[0]: null, "ac3");
        int secondaryPreferred = TrackUtils.getPreferredTrackIndex(audiosArray, prufAudio != null? prufAudio[1]: null, "ac3");


        String[] subsArray = subtitlesName.toArray(new String[0]);
        // The first preference wins; the second is used only when the first finds no match, and
        // otherwise audio stays at 0.
        if(firstPreferred != -1) {
            playedAudio = firstPreferred;
        } else {
            if(secondaryPreferred != -1) {
                playedAudio = secondaryPreferred;
            }
        }
        playedSub = applyShowText(context,
                                    subsArray,
                                    prufSub,
                                    audiosArray,
                                    playedAudio);

        Pair<Integer, List<Track>> a = new Pair<>(playedAudio, audios);
        Pair<Integer, List<Track>> s = new Pair<>(playedSub, subtitles);
        Pair<Pair<Integer, List<Track>>, Pair<Integer, List<Track>>> result =
                new Pair<Pair<Integer, List<Track>>, Pair<Integer, List<Track>>>(a, s);

        return result;
    }

    private static int applyShowText(Context context,
                                     String[] subsArray,
                                     String[] prufSub,
                                     String[] audiosArray,
                                     int playedAudio) {
        int  result = 0;
        // ON picks by subtitle preference, ccON picks the first CC entry, and any other setting
        // keeps 0, meaning off.
        switch(TrackUtils.getSavedShowText(context)) {
            case ON:
                result = selectSubtitles(context, subsArray, prufSub);
                break;
            case ccON:
                result = getFirstCC(context, subsArray);
                break;
            default:
                break;
        }
        return result;
    }

    private static int getFirstCC(Context context, String[] subsArray) {
        int result = -1;
        // Takes the first entry that TrackUtils.isCc accepts. With none, it falls back to the
        // preference search without preferences.
        for (int i = 0; i < subsArray.length; i++) {
            if(TrackUtils.isCc(subsArray[i])){
                result = i;
                break;
            }
        }
        if (result == -1) {
            result = selectSubtitles(context, subsArray, null);
        }
        return result;
    }

    private static int selectSubtitles(Context context, String subsArray[], String[] prufSub) {
        int firstPreferred = TrackUtils.getPreferredTrackIndex(subsArray, prufSub != null? prufSub[0]: null, "");
        int secondaryPreferred = TrackUtils.getPreferredTrackIndex(subsArray, prufSub != null? prufSub[1]: null, "");

        // The first preference wins; otherwise the choice is delegated with the second
        // preference's result.
        if(firstPreferred == -1) {
           return selectSecondarySubtitles(context, secondaryPreferred, subsArray);
        } else {
            return firstPreferred;
        }
    }

    private static int selectSecondarySubtitles(Context context, int secondaryPreferred, String[] subsArray) {
        // With no preference match, only the ON setting looks further, for a CC entry; otherwise
        // the result is 0, meaning off.
        if(secondaryPreferred == -1) {
            TrackUtils.ShowText savedShowText = TrackUtils.getSavedShowText(context);
            if (savedShowText == TrackUtils.ShowText.ON) {
                return loadCC(context, subsArray);
            }
            return 0;
        }
        return secondaryPreferred;
    }

    private static int loadCC(Context context, String[] subsArray) {
        boolean hasCc = false;
        for(String a : subsArray) {
            if(TrackUtils.isCc(a)) {
                hasCc = true;
                break;
            }
        }
        // getFirstCC is called only after a CC entry has been found, so it returns that entry and
        // never goes back into selectSubtitles. The loop getFirstCC, selectSubtitles, loadCC
        // cannot repeat.
        if(hasCc) {
            return getFirstCC(context, subsArray);
        }
        return 0;
    }

}
