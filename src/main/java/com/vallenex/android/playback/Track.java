/*
 * Describes one audio or subtitle track: its name, language code, label resource id, priority and
 * an optional index in the caller's list, and derives a readable language name when built.
 * Language codes are normalized by stripping a leading "und" and dash. Bibliographic ISO 639-2
 * codes are mapped to the terminology codes Locale understands, and the display name comes from
 * Locale or a resource string. setUniqueFlagToTracks is run over a whole track array afterwards,
 * so tracks sharing a language prefix get names carrying their suffix. Tracks are passed between
 * components as Parcelable and compare equal by language code.
 */
package com.vallenex.android.playback;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.vallenex.android.R;
import com.vallenex.android.TrackUtils;
import com.vallenex.android.utils.FontHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

public class Track implements Parcelable {

    public static final String UNKNOWN_LANGUAGE = "und";

    public static final Map<String, String> LANGUAGE_TO_ISO3_MAP;
    public static final Map<String, String> ISO3_TO_LANGUAGE_MAP;
    /**
     * Maps ISO 639-2 bibliographic codes to terminology codes, so Locale can name a language given
     * in either form.
     */
    private static final HashMap<String, String> languageMap;

    static {
        languageMap = new HashMap<>();
        languageMap.put("alb", "sqi");
        languageMap.put("arm", "hye");
        languageMap.put("baq", "eus");
        languageMap.put("bur", "mya");
        languageMap.put("chi", "zho");
        languageMap.put("cze", "ces");
        languageMap.put("dut", "nld");
        languageMap.put("fre", "fra");
        languageMap.put("geo", "kat");
        languageMap.put("ger", "deu");
        languageMap.put("gre", "ell");
        languageMap.put("ice", "isl");
        languageMap.put("mac", "mkd");
        languageMap.put("may", "msa");
        languageMap.put("mao", "mri");
        languageMap.put("per", "fas");
        languageMap.put("rum", "ron");
        languageMap.put("slo", "slk");
        languageMap.put("tib", "bod");
        languageMap.put("wel", "cym");
        LANGUAGE_TO_ISO3_MAP = new HashMap<>();
        ISO3_TO_LANGUAGE_MAP = new HashMap<>();
        // Builds two-way maps between two-letter and three-letter language codes from every
        // installed locale. Locales without a three-letter code throw MissingResourceException and
        // are left out. Many locales share one language, so later entries rewrite the same pairs.
        for (Locale locale : Locale.getAvailableLocales()) {
            String language = null;
            String iso3Language = null;

            try {
                language = locale.getLanguage();
                iso3Language = locale.getISO3Language();
            } catch (MissingResourceException e) {
                e.printStackTrace();
            }

            if (language != null && iso3Language != null) {
                LANGUAGE_TO_ISO3_MAP.put(language, iso3Language);
                ISO3_TO_LANGUAGE_MAP.put(iso3Language, language);
            }
        }
    }

    private final String fullTrackName;
    private final String langCode;
    private int nameResId;
    private byte priority;
    /**
     * Stays -1 unless a constructor taking arrIndex sets it.
     */
    private int arrIndex = -1;
    private String languageName;
    /**
     * Starts true so the constructor picks the bare display name; setUnique clears it and
     * recomputes the name.
     */
    private boolean isUnique = true;

    /**
     * langCode must be non-null, since the name lookup calls startsWith on it. The lookup gets the
     * raw code, while the stored langCode is normalized.
     */
    public Track(final Context context, String trackName, String langCode, int nameResId, byte priority) {
        this.fullTrackName = normalizeName(trackName);
        this.langCode = normalizeName(langCode);
        mapLanguageNameByLanguageCode(langCode, context);
        this.nameResId = nameResId;
        this.priority = priority;
    }

    public Track(final Context context, String trackName, int nameResId, byte priority) {
        // Uses the track name as the language code too.
        this(context, trackName, trackName, nameResId, priority);
    }

    public Track(final Context context, String trackName, int nameResId, byte priority, int arrIndex) {
        this(context, trackName, trackName, nameResId, priority);
        this.arrIndex = arrIndex;
    }

    public Track(final Context context, String trackName, String langCode, int nameResId, byte priority, int arrIndex) {
        this(context, trackName, langCode, nameResId, priority);
        this.arrIndex = arrIndex;
    }

    public String getLangCode() {
        return langCode;
    }

    public String getFullTrackName() {
        return this.fullTrackName;
    }

    public int getName() {
        return nameResId;
    }

    public void setName(int name) {
        nameResId = name;
    }

    public byte getPriority() {
        return priority;
    }

    public void setPriority(byte priority) {
        this.priority = priority;
    }

    public static final Creator<Track> CREATOR = new Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel in) {
            return new Track(in);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a field added to one must be
     * added at the same place in the other. isUnique is not carried, so a restored track has it
     * true.
     */
    private Track(Parcel in) {
        fullTrackName = in.readString();
        langCode = in.readString();
        nameResId = in.readInt();
        priority = in.readByte();
        languageName = in.readString();
        arrIndex = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || this.getClass() != obj.getClass()) return false;
        // Equality rests only on the language code, ignoring case; tracks with different names but
        // codes "eng" and "ENG" are equal.
        return langCode.equalsIgnoreCase(((Track) obj).getLangCode());
    }

    public String getLanguageName() {
        return languageName;
    }

    public int getArrIndex() {
        return arrIndex;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fullTrackName);
        dest.writeString(langCode);
        dest.writeInt(nameResId);
        dest.writeByte(priority);
        dest.writeString(languageName);
        dest.writeInt(arrIndex);
    }

    private void mapLanguageNameByLanguageCode(String languageCode, Context context) {
        // Codes starting with "cc" are used as the name without lookup.
        if (languageCode.startsWith("cc")) {
            languageName = languageCode;
        } else {
            String processedLanguageCode = TrackUtils.safeSplitDash(languageCode);
            // suffix is whatever follows the prefix returned by safeSplitDash; for a prefix "eng"
            // of "eng-2" it is "-2", and it is empty when nothing follows.
            String suffix = languageCode.length() > processedLanguageCode.length()
                    ? languageCode.substring(processedLanguageCode.length()) : "";
            if (languageMap.get(processedLanguageCode) != null) {
                processedLanguageCode = languageMap.get(processedLanguageCode);
            }
            if (processedLanguageCode != null) {
                String languageDisplayName;
                if (processedLanguageCode.startsWith(UNKNOWN_LANGUAGE)) {
                    languageDisplayName = context.getString(R.string.undefined);
                } else {
                    // Locale falls back to the code itself when it has no name for it, which the
                    // comparison below detects.
                    languageDisplayName = new Locale(processedLanguageCode).getDisplayLanguage();
                }
                // A unique track with a named language shows just the language name. A track
                // sharing its prefix, or one whose code has no name, gets the suffix appended and
                // shortened so the tracks stay distinguishable. With no suffix, the display name
                // is used as is.
                if (!languageDisplayName.equals(processedLanguageCode) && isUnique) {
                    this.languageName = languageDisplayName;
                } else if (!TextUtils.isEmpty(suffix)) {
                    this.languageName = FontHelper.shortenTrackName(languageDisplayName + suffix);
                } else {
                    this.languageName = languageDisplayName;
                }
            }
        }
    }

    private void setUnique(boolean isUnique, Context context) {
        this.isUnique = isUnique;
        if (!isUnique) {
            // Recomputes with isUnique false, using the normalized langCode rather than the raw
            // code given to the constructor.
            mapLanguageNameByLanguageCode(this.langCode, context);
        }
    }

    public static void setUniqueFlagToTracks(Track[] tracks, Context context) {
        // Compares each pair once (j below i) and marks both tracks of a matching pair; a track
        // matching several others is recomputed more than once, with the same result.
        for (int i = 1; i < tracks.length; i++) {
            for (int j = 0; j < i; j++) {
                if (compareTrackEqualityByPrefix(tracks[i], tracks[j])) {
                    tracks[i].setUnique(false, context);
                    tracks[j].setUnique(false, context);
                }
            }
        }
    }

    //here we compare languageCode values before first "-"
    private static boolean compareTrackEqualityByPrefix(Track firstTrack, Track secondTrack) {
        boolean result = false;
        String firstLanguageCodePrefix = TrackUtils.safeSplitDash(firstTrack.getLangCode());
        String secondLanguageCodePrefix = TrackUtils.safeSplitDash(secondTrack.getLangCode());
        // Empty prefixes never match, so two tracks without a usable code are not marked as
        // sharing one.
        if (!TextUtils.isEmpty(firstLanguageCodePrefix) && !TextUtils.isEmpty(secondLanguageCodePrefix)) {
            if (firstLanguageCodePrefix.equals(secondLanguageCodePrefix)) {
                result = true;
            }
        }
        return result;
    }

    private static String normalizeName(final String name) {
        if (name == null) {
            return null;
        }

        String newName = name;
        // Example: "und-fr" loses "und" and then the dash, giving "fr"; "und" alone gives an empty
        // string; null stays null.
        if (newName.startsWith(UNKNOWN_LANGUAGE)) {
            newName = newName.substring(3);
        }
        if (newName.startsWith("-"))
            newName = newName.substring(1);

        return newName;
    }

    public boolean isOff() {
        // An off entry is recognized by its label resource, not by its code.
        return nameResId == R.string.generic_opt_off;
    }

    public boolean isCC() {
        String fullTrackName = getFullTrackName();
        return TrackUtils.isCc(fullTrackName);
    }
}
