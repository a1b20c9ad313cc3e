/*
 * Builds a CreditsUnit from a media JSON object in one of two ways. When a "credits" section
 * exists, hosts, actors and directors are parsed through the parser into person lists, and
 * comma-joined name strings are derived from them. Otherwise director and cast strings are taken
 * from the first flat field present, in a fixed priority order, with an empty string when none is
 * found. The two concatNames overloads do the joining: one for person lists, one for plain
 * strings.
 */
package com.vallenex.android.backoffice;

import android.text.TextUtils;

import com.vallenex.android.ItvArray;
import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.interfaces.CreditsUnit;
import com.vallenex.android.interfaces.impl.CreditsImpl;
import com.vallenex.android.utils.ItvLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditsFactory {
	private static final String TAG = CreditsFactory.class.getSimpleName();
	private static final String CREDITS_TAG = "credits";
	
	private static final String HOSTS_TAG = "hosts";
	private static final String HOST_ITEM_TAG = "host";
	
	private static final String ACTORS_TAG = "actors";
	private static final String ACTOR_ITEM_TAG = "actor";
	
	private static final String DIRECTORS_TAG = "directors";
	private static final String DIRECTOR_ITEM_TAG = "director";

	private static final String CREDITS_CAST_ITEM_TAG = "value";

	// "credits" sections of responses generally contain a list of credits under various headings
	// the media object may also contain "flat" data points so we must locate, parse, and merge
	// the credits data here.
	@SuppressWarnings("unchecked")
	public static CreditsUnit newUnit(ItvJSONParser<?> parser, JSONObject json) {
		CreditsUnit unit = new CreditsImpl();
		if (parser.has(json, CREDITS_TAG)) {
			ItvLog.d(TAG, "found credits array");
			List<ItvPersonObject> directors = new ArrayList<ItvPersonObject>();
			List<ItvPersonObject> actors = new ArrayList<ItvPersonObject>();
			List<ItvPersonObject> hosts = new ArrayList<ItvPersonObject>();

			/* hosts */
			ItvArray hostArray = parser.getItvArray(json, CREDITS_TAG, HOSTS_TAG, HOST_ITEM_TAG);
			// count is reused for the actor and director arrays below.
			int count = hostArray.length();
			if (count != 0) {
				for (int i = 0; i < count; i++) {
					// An entry that fails to parse is logged and skipped, so the list holds only
					// the entries that parsed.
					try {
						hosts.add(new ItvPersonObject(hostArray.getJSONObject(i)));
					} catch (JSONException e) {
						ItvLog.e(TAG, e.toString());
					}
				}
				unit.setHosts(hosts);
			}
			
			/* actors */
			ItvArray actorArray = parser.getItvArray(json, CREDITS_TAG, ACTORS_TAG, ACTOR_ITEM_TAG);
			count = actorArray.length();
			if (count != 0) {
				for (int i = 0; i < count; i++) {
					try {
						actors.add(new ItvPersonObject(actorArray.getJSONObject(i)));
					} catch (JSONException e) {
						ItvLog.e(TAG, actorArray.getJSONObject(i).toString() + " " + e.toString());
					}
				}
				unit.setActors(actors);
			}
			
			/* directors */
			ItvArray directorArray = parser.getItvArray(json, CREDITS_TAG, DIRECTORS_TAG, DIRECTOR_ITEM_TAG);
			count = directorArray.length();
			if (count != 0) {
				for (int i = 0; i < count; i++) {
					try {
						directors.add(new ItvPersonObject(directorArray.getJSONObject(i)));
					} catch (JSONException e) {
						ItvLog.e(TAG, e.toString());
					}
				}
				unit.setDirectors(directors);
			}
			
			// These run even when a section was empty, so the lists and strings are always set on
			// this path; the earlier set calls only ran for non-empty arrays.
			unit.setActorString(concatNames(actors));
			unit.setHostString(concatNames(hosts));
			// Actors come first, then hosts: actors [A, B] and hosts [C] give "A, B, C".
			unit.setCastString(concatNames(actors, hosts));
			unit.setDirectorString(concatNames(directors));
			unit.setActors(actors);
			unit.setHosts(hosts);
			unit.setDirectors(directors);
		} else {
			String tmp;
			// Director priority: creditsFirstLastName array, then creditsFirstName array, then the
			// directorList string, then the director string; the cast below follows the same
			// pattern with its own fields.
			tmp = optConcatNames(parser, json, EPG_CREDITS_FIRST_LAST_NAME_TAG, CREDITS_CAST_ITEM_TAG);
			if (tmp == null) {
				tmp = optConcatNames(parser, json, VOD_CREDITS_FIRST_NAME_TAG, CREDITS_CAST_ITEM_TAG);
			}
			if (tmp == null) {
				// optString with a null fallback returns null only when the key is absent, which
				// lets the chain move on.
				tmp = json.optString(REC_TASK_DIRECTOR_LIST_TAG, null);
			}
			if (tmp == null) {
				tmp = json.optString(REC_ASSET_DIRECTOR_TAG, null);
			}
			unit.setDirectorString(tmp == null ? "" : tmp);
			
			tmp = optConcatNames(parser, json, EPG_CAST_FIRST_LAST_NAME_TAG, CREDITS_CAST_ITEM_TAG);
			if (tmp == null) {
				tmp = optConcatNames(parser, json, VOD_CAST_FIRST_NAME_TAG, CREDITS_CAST_ITEM_TAG);
			}
			if (tmp == null) {
				tmp = json.optString(REC_TASK_CAST_LIST_TAG, null);
			}
			if (tmp == null) {
				tmp = json.optString(REC_ASSET_ACTOR_TAG, null);
			}
			
			unit.setCastString(tmp == null ? "" : tmp);
		}
		return unit;
	}
	
	/**
	 * Returns null when the path is empty or its first key is absent, which is what lets the
	 * caller fall through to the next source; a present but empty array yields "" and stops the
	 * chain.
	 */
	private static String optConcatNames(ItvJSONParser<?> parser, JSONObject json, String...path) {
		String tmp = null;
		if (path != null && path.length != 0) {
			if (parser.has(json, path[0])) {
				String[] array = ItvArray.toStringArray(parser.getJSONArray(json, path));
				tmp = concatNames(Arrays.asList(array));
			}
		}
		return tmp;
	}
	
	@SafeVarargs
	private static String concatNames(List<ItvPersonObject> ... lists) {
		// A later list gets a leading ", " only when it is non-empty and something has already
		// been written, so an empty actor list does not leave a stray separator before the hosts.
		if (lists != null && lists.length != 0) {
			StringBuilder buff = new StringBuilder("");
			for (List<ItvPersonObject> list : lists) {
				if (list != lists[0] && !list.isEmpty() && buff.length() > 0) {
					buff.append(", ");
				}
				for (ItvPersonObject person : list) {
					buff.append(person.name);
					if (person != list.get(list.size() - 1)) {
						buff.append(", ");
					}
				}
			}
			return buff.toString();
		}
		return "";
	}
	
	
	/**
	 * Flat field names tried, in the order used by newUnit, when there is no "credits" section.
	 */
	private static final String EPG_CAST_FIRST_LAST_NAME_TAG     = "castFirstLastName";
	private static final String EPG_CREDITS_FIRST_LAST_NAME_TAG  = "creditsFirstLastName";
	
	private static final String VOD_CAST_FIRST_NAME_TAG    = "castFirstName";
	private static final String VOD_CREDITS_FIRST_NAME_TAG = "creditsFirstName";
	
	private static final String REC_TASK_CAST_LIST_TAG     = "castList";
	private static final String REC_TASK_DIRECTOR_LIST_TAG = "directorList";
	
	private static final String REC_ASSET_DIRECTOR_TAG = "director";
	private static final String REC_ASSET_ACTOR_TAG    = "actor";
	
	/**
	 * Appends ", " after every item and then trims the last two characters: ["A", "B"] becomes "A,
	 * B, " and then "A, B"; an empty list returns "".
	 */
	private static String concatNames(List<String> list) {
		StringBuilder sb = new StringBuilder("");
		for (String item : list) {
			sb.append(item);
			sb.append(", ");
		}
		if (!TextUtils.isEmpty(sb)) {
			sb.delete(sb.length() - 2, sb.length());
		}
		return sb.toString();
	}
}
