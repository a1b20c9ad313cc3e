package com.vallenex.android.utils;

import com.vallenex.android.interfaces.CommonInfo;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * List and JSON array conversions.
 */
public final class ListUtils {

	private ListUtils() {
	}

	/**
	 * Flattens nested lists of items into one list, down to the given depth: with depth 1 a list
	 * of lists (e.g. of several searches) becomes the list of their items. Items that are no
	 * collection are kept as they are.
	 */
	@SuppressWarnings("unchecked")
	public static List<CommonInfo> combineLists(int depth, List<?> lists) {
		List<Object> result = new ArrayList<>();
		addAll(result, depth, lists);
		// Unchecked: items that are no CommonInfo pass through and fail only where they are read.
		return (List<CommonInfo>) (List<?>) result;
	}

	private static void addAll(List<Object> result, int depth, Collection<?> items) {
		for (Object item : items) {
			// Depth 0 keeps a collection as one item: depth 1 on [[a, b], [[c]]] gives [a, b,
			// [c]].
			if (depth > 0 && item instanceof Collection) {
				addAll(result, depth - 1, (Collection<?>) item);
			} else {
				result.add(item);
			}
		}
	}

	/**
	 * @return the ints of the array; an absent array gives an empty list
	 */
	public static ArrayList<Integer> fromJsonArrayToArrayListInt(JSONArray array) {
		int size = array == null ? 0 : array.length();
		ArrayList<Integer> result = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			// optInt gives 0 for an element that is no number, so the list keeps the array's
			// length.
			result.add(array.optInt(i));
		}
		return result;
	}

	/**
	 * @return the strings of the array; an absent array gives an empty list
	 */
	public static ArrayList<String> fromJsonArrayToArrayListString(JSONArray array) {
		int size = array == null ? 0 : array.length();
		ArrayList<String> result = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			result.add(array.optString(i));
		}
		return result;
	}

	/**
	 * Folds a long (e.g. a start time) into an int, the same way as {@link Long#hashCode()}.
	 */
	public static int getLongHash(long value) {
		// E.g. 1L << 32 gives 1, the same as 1L; different longs can fold to the same int.
		return (int) (value ^ (value >>> 32));
	}

	/**
	 * @return the index of the first item with the given uri, or -1
	 */
	public static int indexOfUri(List<? extends CommonInfo> items, String uri) {
		for (int i = 0; i < items.size(); i++) {
			CommonInfo item = items.get(i);
			// Null items are skipped; a null uri matches an item whose uri is null.
			if (item != null && Objects.equals(uri, item.getUri())) {
				return i;
			}
		}
		return -1;
	}

	public static String toString(Object[] items) {
		return Arrays.toString(items);
	}
}
