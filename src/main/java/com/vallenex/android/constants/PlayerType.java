/*
 * Enumerates player implementation names; the constants carry no extra data.
 */
package com.vallenex.android.constants;

public enum PlayerType {
    AminoNative,
    Apollo,
    Bitmovin,
    GooglePlayer,
    ExoPlayer,
    MediaPlayer,
    SEI,
    TelviNex
}
