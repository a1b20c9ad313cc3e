/*
 * Names the glyph strings of an icon font and defines Glyph, a @StringDef annotation that
 * restricts annotated String values to these constants. Each constant is a single UTF-16 character
 * in the Unicode Private Use Area, so it shows as the intended icon only when rendered in the icon
 * typeface.
 */
package com.vallenex.android.widget;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IcoFont {

    String ANALYTICS = "\uE98D";
    String AUDIO_LANGUAGE = "\uE979";
    String AUDIO_SUBTITLES = "\uE96D";
    String BACK_ARROW = "\uE9C8";
    String BULLET = "\uE97F";
    String CAPTIONS = "\uE923";
    String CAPTIONS_ACTIVE = "\uE924";
    String CHANNEL_LOGO = "\uE938";
    String CHECK_LIST = "\uE905";
    String CHECK_MARK = "\uE906";
    String DOWNLOAD_DELETE = "\uE90C";
    String DEFAULT_EMPTY_ICON = "\uE97E";
    String DI_WATCHLIST = "\uE9E4";
    String DOWNLOAD = "\uE9B8";
    String DOWNLOAD_CANCEL = "\uE908";
    String DOWNLOAD_PAUSE = "\uE9B0";
    String DOWNLOAD_RESUME = "\uE9B5";
    String DOWN_ARROW = "\uE982";
    /**
     * This value uses an escape sequence, so it is one glyph rather than four literal characters.
     */
    String EPISODIC_TAG = "\uE965";
    String EXCLAMATION = "\uE97C";
    String EXCLAMATION_MARK = "\uE9B7";
    String FAST_FORWARD = "\uE9AF";
    String FULLSCREEN = "\uE92D";
    String INFO = "\uE90F";
    String INFO_CIRCLE = "\uE900";
    String KEYBOARD = "\uE996";
    String LIVE = "\uE904";
    /**
     * Same character as DOWNLOAD_PAUSE, so the two are interchangeable and a comparison can't tell
     * them apart.
     */
    String PAUSE = "\uE9B0";
    String PICTURE_IN_PICTURE = "\uE9D9";
    String PLAY = "\uE9B4";
    String PROTECTED_SHIELD = "\uE953";
    String RECORD = "\uE950";
    String RESTART = "\uE960";
    String REWIND = "\uE9B1";
    String RIGHT_ARROW = "\uE984";
    String STOP = "\uE9B2";
    String THIRD_PARTY_APP = "\uE9B9";

    /**
     * SOURCE retention drops Glyph from compiled classes, so the check happens only in lint at
     * build time and never at runtime. Every constant above is listed; a new constant must be
     * added here too or annotated uses of it get flagged.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef(
            value = {
                    ANALYTICS,
                    AUDIO_LANGUAGE,
                    AUDIO_SUBTITLES,
                    BACK_ARROW,
                    BULLET,
                    CAPTIONS,
                    CAPTIONS_ACTIVE,
                    CHANNEL_LOGO,
                    CHECK_LIST,
                    CHECK_MARK,
                    DOWNLOAD_DELETE,
                    DEFAULT_EMPTY_ICON,
                    DI_WATCHLIST,
                    DOWNLOAD,
                    DOWNLOAD_CANCEL,
                    DOWNLOAD_PAUSE,
                    DOWNLOAD_RESUME,
                    DOWN_ARROW,
                    EPISODIC_TAG,
                    EXCLAMATION,
                    EXCLAMATION_MARK,
                    FAST_FORWARD,
                    FULLSCREEN,
                    INFO, INFO_CIRCLE,
                    KEYBOARD,
                    LIVE, PAUSE,
                    PICTURE_IN_PICTURE,
                    PLAY, PROTECTED_SHIELD,
                    RECORD,
                    RESTART,
                    REWIND,
                    RIGHT_ARROW,
                    STOP,
                    THIRD_PARTY_APP
            })
    @interface Glyph {
    }
}
