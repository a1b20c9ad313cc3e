/*
 * Defines the remote key set, in which each constant's ordinal is its numeric key code, and
 * translates those codes into Android KeyEvent key codes. Declaration order fixes every code, so
 * inserting or reordering a constant shifts all later codes and the keys of the static table.
 * getByKeyCode and getRemoteKey convert between codes and constants, and getAndroidKeycode looks
 * codes up in the table. getByKeyEvent maps back only the two volume keys, and containsKey tests
 * whether a string is a constant name.
 */
package com.vallenex.android.constants;

import android.util.SparseIntArray;
import android.view.KeyEvent;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("deprecation")
public enum ItvScreenRemoteKey
{

	/**
	 * First group: codes 0 (THINK_KEY_GUIDE) through 43 (THINK_KEY_FRAME_FORMAT).
	 */
	THINK_KEY_GUIDE,
	THINK_KEY_INFO,
	THINK_KEY_MENU,
	THINK_KEY_EXIT,
	THINK_KEY_PLAY,
	THINK_KEY_STOP,
	THINK_KEY_PAUSE,
	THINK_KEY_REW,
	THINK_KEY_FFWD,
	THINK_KEY_RECORD,
	THINK_KEY_CH_UP,
	THINK_KEY_CH_DOWN,
	THINK_KEY_ENTER,
	THINK_KEY_EPG_FWD_DAY,
	THINK_KEY_EPG_REV_DAY,
	THINK_KEY_EPG_PAGE_FWD,
	THINK_KEY_EPG_PAGE_REV,
	THINK_KEY_SHOW_MESSAGE,
	THINK_KEY_BACK,
	THINK_KEY_LEFT,
	THINK_KEY_UP,
	THINK_KEY_RIGHT,
	THINK_KEY_DOWN,
	THINK_KEY_SELECT,
	THINK_KEY_CHANNEL_JUMP,
	THINK_KEY_STANDBY,
	THINK_KEY_BROWSER_HOME,
	THINK_KEY_PVR,
	THINK_KEY_TV,
	THINK_KEY_VOD,
	THINK_KEY_CALLER_ID,
	THINK_KEY_MOD,
	THINK_KEY_VAULT,
	THINK_KEY_SPECIAL,
	THINK_KEY_USERPROFILE,
	THINK_KEY_TVSEARCH,
	THINK_KEY_LOGOFF,
	THINK_KEY_WEB,
	THINK_KEY_EMAIL,
	THINK_KEY_LIVETV,
	THINK_KEY_CLEAR_ALL,
	THINK_KEY_DONE,
	THINK_KEY_SAP,
	THINK_KEY_FRAME_FORMAT,

	/**
	 * Second group starts at code 44 with THINK_KEY_KB_GUIDE. The digits THINK_KEY_ZERO to
	 * THINK_KEY_NINE sit inside it at codes 48 to 57, and THINK_KEY_KB_EMAIL ends it at 87.
	 */
	THINK_KEY_KB_GUIDE,
	THINK_KEY_KB_INFO,
	THINK_KEY_KB_MENU,
	THINK_KEY_KB_EXIT,
	THINK_KEY_ZERO,
	THINK_KEY_ONE,
	THINK_KEY_TWO,
	THINK_KEY_THREE,
	THINK_KEY_FOUR,
	THINK_KEY_FIVE,
	THINK_KEY_SIX,
	THINK_KEY_SEVEN,
	THINK_KEY_EIGHT,
	THINK_KEY_NINE,
	THINK_KEY_KB_PLAY,
	THINK_KEY_KB_STOP,
	THINK_KEY_KB_PAUSE,
	THINK_KEY_KB_REW,
	THINK_KEY_KB_FFWD,
	THINK_KEY_KB_RECORD,
	THINK_KEY_KB_CH_UP,
	THINK_KEY_KB_CH_DOWN,
	THINK_KEY_KB_ENTER,
	THINK_KEY_KB_LEFT,
	THINK_KEY_KB_UP,
	THINK_KEY_KB_RIGHT,
	THINK_KEY_KB_DOWN,
	THINK_KEY_KB_SELECT,
	THINK_KEY_KB_EPG_PAGE_FWD,
	THINK_KEY_KB_EPG_PAGE_REV,
	THINK_KEY_KB_SHOW_MESSAGE,
	THINK_KEY_KB_BACK,
	THINK_KEY_KB_CHANNEL_JUMP,
	THINK_KEY_KB_STANDBY,
	THINK_KEY_SOFT_KEYBOARD,
	THINK_KEY_KB_BROWSER_HOME,
	THINK_KEY_KB_MOD,
	THINK_KEY_KB_VAULT,
	THINK_KEY_KB_SPECIAL,
	THINK_KEY_KB_USERPROFILE,
	THINK_KEY_KB_TVSEARCH,
	THINK_KEY_KB_LOGOFF,
	THINK_KEY_KB_WEB,
	THINK_KEY_KB_EMAIL,

	/**
	 * Colour and volume keys take codes 88 to 94.
	 */
	THINK_KEY_RED,
	THINK_KEY_GREEN,
	THINK_KEY_YELLOW,
	THINK_KEY_BLUE,
	THINK_KEY_VOLUME_UP,
	THINK_KEY_VOLUME_DOWN,
	THINK_KEY_VOLUME_MUTE,

	/**
	 * Codes 95 to 105. THINK_KEY_KP_LANG is last at 105, so values() has 106 entries.
	 */
	THINK_KEY_KP_CLEAR_ALL,
	THINK_KEY_KP_DONE,
	THINK_KEY_KP_AA,
	THINK_KEY_KP_SYM,
	THINK_KEY_KP_ABC,
	THINK_KEY_IGNORE_1,
	THINK_KEY_IGNORE_2,
	THINK_KEY_IGNORE_3,
	THINK_KEY_IGNORE_4,
	THINK_KEY_IGNORE_5,
	THINK_KEY_KP_LANG;


	/**
	 * Maps a remote code (ordinal) to an Android key code. Several remote keys share one Android
	 * code: EXIT, BACK and KB_BACK all give KEYCODE_BACK, and SELECT, DONE, KB_SELECT and KP_DONE
	 * all give KEYCODE_DPAD_CENTER.
	 */
	private static final SparseIntArray THINK_CODES = new SparseIntArray();
	static {
		// Enum static initialisation runs after every constant exists, so ordinals are already
		// valid here.
		THINK_CODES.put(THINK_KEY_GUIDE.getRemoteKey(), KeyEvent.KEYCODE_GUIDE);
		THINK_CODES.put(THINK_KEY_INFO.getRemoteKey(), KeyEvent.KEYCODE_INFO);
		// MENU and BROWSER_HOME both send KEYCODE_MOVE_HOME, whereas KB_MENU below sends
		// KEYCODE_MENU.
		THINK_CODES.put(THINK_KEY_MENU.getRemoteKey(), KeyEvent.KEYCODE_MOVE_HOME);
		THINK_CODES.put(THINK_KEY_EXIT.getRemoteKey(), KeyEvent.KEYCODE_BACK);
		THINK_CODES.put(THINK_KEY_PLAY.getRemoteKey(), KeyEvent.KEYCODE_MEDIA_PLAY);
		THINK_CODES.put(THINK_KEY_STOP.getRemoteKey(), KeyEvent.KEYCODE_MEDIA_STOP);
		THINK_CODES.put(THINK_KEY_PAUSE.getRemoteKey(), KeyEvent.KEYCODE_MEDIA_PAUSE);
		THINK_CODES.put(THINK_KEY_REW.getRemoteKey(), KeyEvent.KEYCODE_MEDIA_REWIND);
		THINK_CODES.put(THINK_KEY_FFWD.getRemoteKey(), KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
		THINK_CODES.put(THINK_KEY_RECORD.getRemoteKey(), KeyEvent.KEYCODE_MEDIA_RECORD);
		THINK_CODES.put(THINK_KEY_CH_UP.getRemoteKey(), KeyEvent.KEYCODE_CHANNEL_UP);
		THINK_CODES.put(THINK_KEY_CH_DOWN.getRemoteKey(), KeyEvent.KEYCODE_CHANNEL_DOWN);
		THINK_CODES.put(THINK_KEY_ENTER.getRemoteKey(), KeyEvent.KEYCODE_ENTER);
		THINK_CODES.put(THINK_KEY_BACK.getRemoteKey(), KeyEvent.KEYCODE_BACK);
		THINK_CODES.put(THINK_KEY_LEFT.getRemoteKey(), KeyEvent.KEYCODE_DPAD_LEFT);
		THINK_CODES.put(THINK_KEY_UP.getRemoteKey(), KeyEvent.KEYCODE_DPAD_UP);
		THINK_CODES.put(THINK_KEY_RIGHT.getRemoteKey(), KeyEvent.KEYCODE_DPAD_RIGHT);
		THINK_CODES.put(THINK_KEY_DOWN.getRemoteKey(), KeyEvent.KEYCODE_DPAD_DOWN);
		THINK_CODES.put(THINK_KEY_SELECT.getRemoteKey(), KeyEvent.KEYCODE_DPAD_CENTER);
		THINK_CODES.put(THINK_KEY_CHANNEL_JUMP.getRemoteKey(), KeyEvent.KEYCODE_LAST_CHANNEL);
		THINK_CODES.put(THINK_KEY_BROWSER_HOME.getRemoteKey(), KeyEvent.KEYCODE_MOVE_HOME);
		THINK_CODES.put(THINK_KEY_PVR.getRemoteKey(), KeyEvent.KEYCODE_DVR);
		THINK_CODES.put(THINK_KEY_TV.getRemoteKey(), KeyEvent.KEYCODE_TV);
		THINK_CODES.put(THINK_KEY_VOD.getRemoteKey(), KeyEvent.KEYCODE_F3);
		THINK_CODES.put(THINK_KEY_TVSEARCH.getRemoteKey(), KeyEvent.KEYCODE_SEARCH);
		// LIVETV and TV both give KEYCODE_TV.
		THINK_CODES.put(THINK_KEY_LIVETV.getRemoteKey(), KeyEvent.KEYCODE_TV);
		THINK_CODES.put(THINK_KEY_CLEAR_ALL.getRemoteKey(), KeyEvent.KEYCODE_DEL);
		THINK_CODES.put(THINK_KEY_DONE.getRemoteKey(), KeyEvent.KEYCODE_DPAD_CENTER);

		// The keyboard block mostly repeats the remote mappings. It differs for KB_MENU
		// (KEYCODE_MENU) and KB_EXIT (KEYCODE_ESCAPE), and keys such as KB_MOD, KB_VAULT and
		// KB_WEB get no entry.
		THINK_CODES.put(THINK_KEY_KB_GUIDE.getRemoteKey(), KeyEvent.KEYCODE_GUIDE);
		THINK_CODES.put(THINK_KEY_KB_INFO.getRemoteKey(), KeyEvent.KEYCODE_INFO);
		THINK_CODES.put(THINK_KEY_KB_MENU.getRemoteKey(), KeyEvent.KEYCODE_MENU);
		THINK_CODES.put(THINK_KEY_KB_EXIT.getRemoteKey(), KeyEvent.KEYCODE_ESCAPE);
		THINK_CODES.put(THINK_KEY_ZERO.getRemoteKey(), KeyEvent.KEYCODE_0);
		THINK_CODES.put(THINK_KEY_ONE.getRemoteKey(), KeyEvent.KEYCODE_1);
		THINK_CODES.put(THINK_KEY_TWO.getRemoteKey(), KeyEvent.KEYCODE_2);
		THINK_CODES.put(THINK_KEY_THREE.getRemoteKey(), KeyEvent.KEYCODE_3);
		THINK_CODES.put(THINK_KEY_FOUR.getRemoteKey(), KeyEvent.KEYCODE_4);
		THINK_CODES.put(THINK_KEY_FIVE.getRemoteKey(), KeyEvent.KEYCODE_5);
		THINK_CODES.put(THINK_KEY_SIX.getRemoteKey(), KeyEvent.KEYCODE_6);
		THINK_CODES.put(THINK_KEY_SEVEN.getRemoteKey(), KeyEvent.KEYCODE_7);
		THINK_CODES.put(THINK_KEY_EIGHT.getRemoteKey(), KeyEvent.KEYCODE_8);
		THINK_CODES.put(THINK_KEY_NINE.getRemoteKey(), KeyEvent.KEYCODE_9);
		THINK_CODES.put(THINK_KEY_KB_PLAY.getRemoteKey(), KeyEvent.KEYCODE_MEDIA_PLAY);
		THINK_CODES.put(THINK_KEY_KB_STOP.getRemoteKey(), KeyEvent.KEYCODE_MEDIA_STOP);
		THINK_CODES.put(THINK_KEY_KB_PAUSE.getRemoteKey(), KeyEvent.KEYCODE_MEDIA_PAUSE);
		THINK_CODES.put(THINK_KEY_KB_REW.getRemoteKey(), KeyEvent.KEYCODE_MEDIA_REWIND);
		THINK_CODES.put(THINK_KEY_KB_FFWD.getRemoteKey(), KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
		THINK_CODES.put(THINK_KEY_KB_RECORD.getRemoteKey(), KeyEvent.KEYCODE_MEDIA_RECORD);
		THINK_CODES.put(THINK_KEY_KB_CH_UP.getRemoteKey(), KeyEvent.KEYCODE_CHANNEL_UP);
		THINK_CODES.put(THINK_KEY_KB_CH_DOWN.getRemoteKey(), KeyEvent.KEYCODE_CHANNEL_DOWN);
		THINK_CODES.put(THINK_KEY_KB_ENTER.getRemoteKey(), KeyEvent.KEYCODE_ENTER);
		THINK_CODES.put(THINK_KEY_KB_LEFT.getRemoteKey(), KeyEvent.KEYCODE_DPAD_LEFT);
		THINK_CODES.put(THINK_KEY_KB_UP.getRemoteKey(), KeyEvent.KEYCODE_DPAD_UP);
		THINK_CODES.put(THINK_KEY_KB_RIGHT.getRemoteKey(), KeyEvent.KEYCODE_DPAD_RIGHT);
		THINK_CODES.put(THINK_KEY_KB_DOWN.getRemoteKey(), KeyEvent.KEYCODE_DPAD_DOWN);
		THINK_CODES.put(THINK_KEY_KB_SELECT.getRemoteKey(), KeyEvent.KEYCODE_DPAD_CENTER);
		THINK_CODES.put(THINK_KEY_KB_BACK.getRemoteKey(), KeyEvent.KEYCODE_BACK);
		THINK_CODES.put(THINK_KEY_KB_CHANNEL_JUMP.getRemoteKey(), KeyEvent.KEYCODE_LAST_CHANNEL);
		THINK_CODES.put(THINK_KEY_KB_BROWSER_HOME.getRemoteKey(), KeyEvent.KEYCODE_MOVE_HOME);
		THINK_CODES.put(THINK_KEY_KB_TVSEARCH.getRemoteKey(), KeyEvent.KEYCODE_SEARCH);

		THINK_CODES.put(THINK_KEY_RED.getRemoteKey(), KeyEvent.KEYCODE_PROG_RED);
		THINK_CODES.put(THINK_KEY_GREEN.getRemoteKey(), KeyEvent.KEYCODE_PROG_GREEN);
		THINK_CODES.put(THINK_KEY_YELLOW.getRemoteKey(), KeyEvent.KEYCODE_PROG_YELLOW);
		THINK_CODES.put(THINK_KEY_BLUE.getRemoteKey(), KeyEvent.KEYCODE_PROG_BLUE);
		THINK_CODES.put(THINK_KEY_VOLUME_UP.getRemoteKey(), KeyEvent.KEYCODE_VOLUME_UP);
		THINK_CODES.put(THINK_KEY_VOLUME_DOWN.getRemoteKey(), KeyEvent.KEYCODE_VOLUME_DOWN);
		THINK_CODES.put(THINK_KEY_VOLUME_MUTE.getRemoteKey(), KeyEvent.KEYCODE_VOLUME_MUTE);

		// The keypad clear and done keys mirror CLEAR_ALL and DONE above.
		THINK_CODES.put(THINK_KEY_KP_CLEAR_ALL.getRemoteKey(), KeyEvent.KEYCODE_DEL);
		THINK_CODES.put(THINK_KEY_KP_DONE.getRemoteKey(), KeyEvent.KEYCODE_DPAD_CENTER);
	}

	/**
	 * Indexes values() directly, so any code outside 0 to 105 throws
	 * ArrayIndexOutOfBoundsException instead of returning null. For example, 88 gives
	 * THINK_KEY_RED.
	 */
	public static ItvScreenRemoteKey getByKeyCode(int code) {
		return ItvScreenRemoteKey.values()[code];
	}

	/**
	 * Get ITV remote key equivalent to Android KeyEvent key code.
	 * Mapper supports volume only for now.
	 */
	public static ItvScreenRemoteKey getByKeyEvent(KeyEvent event) {
		// Every other Android key code gives null, so callers must check the result. This reverse
		// mapping is much narrower than THINK_CODES.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			return THINK_KEY_VOLUME_DOWN;
		case KeyEvent.KEYCODE_VOLUME_UP:
			return THINK_KEY_VOLUME_UP;
		default:
			return null;
		}
	}

	/**
	 * SparseIntArray.get returns 0 for an absent key, so constants with no table entry, such as
	 * THINK_KEY_SAP, THINK_KEY_IGNORE_1 or THINK_KEY_KP_LANG, yield 0, which is
	 * KeyEvent.KEYCODE_UNKNOWN.
	 */
	public int getAndroidKeycode() {
		return THINK_CODES.get(getRemoteKey());
	}

	/**
	 * The code is the ordinal, so THINK_KEY_VOLUME_UP gives 92 and getByKeyCode(92) returns it
	 * again.
	 */
	public int getRemoteKey() {
		return ordinal();
	}

	/**
	 * Set of all constant names, built on the first containsKey call and kept for the life of the
	 * class.
	 */
	private static Set<String> valuesSet;
	public static boolean containsKey(String s) {
		// The set is filled only once; every later call just queries it.
		if (valuesSet == null) {
			valuesSet = new HashSet<String>();
			for (ItvScreenRemoteKey key : values()) {
				valuesSet.add(key.name());
			}
		}
		// Exact, case-sensitive name match: "THINK_KEY_RED" gives true, while "think_key_red" and
		// null give false.
		return valuesSet.contains(s);
	}

}
