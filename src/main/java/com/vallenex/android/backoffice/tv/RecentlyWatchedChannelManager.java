package com.vallenex.android.backoffice.tv;

import android.content.Context;
import android.content.SharedPreferences;

import com.vallenex.android.R;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvChannelUnit;
import com.vallenex.android.utils.ItvLog;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

/**
 * Keeps the most recently watched channels, newest first, in two parallel lists (channels and
 * their ids) that must stay index-aligned, and stores only the ids in SharedPreferences as a JSON
 * array.
 */
public class RecentlyWatchedChannelManager
{
	private static final String RECENTLY_WATCHED_CHANNELS = "recently_watched_channels";

	public static final String TAG = RecentlyWatchedChannelManager.class.getSimpleName();

	private final long enterRecentChannelThresholdMillis;
	ArrayList<TvChannel> last10Channels = new ArrayList<>();
	ArrayList<String> listWithChannelIds = new ArrayList<>();
    private SharedPreferences preferences;
	private EpgDataManager epg;

    // instead of 10, use maxRecentsCount
	private static int MAX_NUMBER_OF_SAVED_CHANNELS = 10;


    public RecentlyWatchedChannelManager(Context context, SharedPreferences preferences, EpgDataManager epg, int maxRecentsCount) {
        // The resource value is in seconds and converted once here; 30 seconds becomes 30000 ms.
        this.enterRecentChannelThresholdMillis = TimeUnit.SECONDS.toMillis(context.getResources().getInteger(R.integer.enter_recent_channels_threshold_seconds));
        this.epg = epg;
        this.preferences = preferences;
        MAX_NUMBER_OF_SAVED_CHANNELS = maxRecentsCount;
    }
	public void addChannel(TvChannel channel) {
		//when we add the channel -->we add the ChannelId in the Preferences with the recent_channels_key
		if (channel.getAdult() != 1 && channel.getChannelType() != TvChannelUnit.ChannelType.LIVE_LINK) {
			// Removing first means re-watching a channel moves it to the top instead of
			// duplicating it.
			removeChannel(channel);//after we remove it, we add it on position 0
			// Evicting the oldest entry before inserting keeps the size at the cap.
			if (last10Channels.size() >= MAX_NUMBER_OF_SAVED_CHANNELS) {
				deleteTheLastChannel();
			}

			last10Channels.add(0, channel); // always latest at top/first
			listWithChannelIds.add(0, channel.getChannelId());

			// Every accepted add is persisted right away.
			saveToSharedPreferences();
		}
	}

	private void deleteTheLastChannel() {
		// Removes the entry at index cap-1, which is the tail only while the list size equals the
		// cap.
		last10Channels.remove(MAX_NUMBER_OF_SAVED_CHANNELS - 1);
		listWithChannelIds.remove(MAX_NUMBER_OF_SAVED_CHANNELS - 1);
	}

	/**
	 * Ensures `list` does not have more than `maxSize` number of elements by removing tail elements
	 */
	private <T> void ensureNotAboveMaxSize(List<T> list, int maxSize) {
		if (list != null && list.size() > maxSize) {
			// Clearing the subList view removes the tail from the backing list itself; with a cap
			// of 3 and 5 entries, indexes 3 and 4 go.
			list.subList(maxSize, list.size()).clear();
		}
	}

	/**
	 * Returns the live internal list, so callers see later changes and their changes affect this
	 * manager.
	 */
	public ArrayList<TvChannel> getLast10Channels() {
		return last10Channels;
	}

	/**
	 * Removes every entry whose id matches, from both lists at the same index.
	 */
	public void removeChannel(TvChannel channel) {
		for (int i = 0; i < last10Channels.size(); i++) {
			if (channel.getChannelId().equals(last10Channels.get(i).getChannelId())) {//checks if the channelId is equal with a recently watched channel
				// After a removal the next element shifts into index i and is skipped, so two
				// adjacent duplicates would leave one behind.
				last10Channels.remove(i);
				listWithChannelIds.remove(i);
			}
		}
	}
	public void saveToSharedPreferences() {
		SharedPreferences.Editor editor = preferences.edit();
		// Only ids are stored; channels are rebuilt from the EPG lineup on load.
		editor.putString(RECENTLY_WATCHED_CHANNELS, (new JSONArray(listWithChannelIds).toString()));//save as a list of channelIds
		editor.apply();
	}

	/**
	 * Does nothing when preferences is null. On malformed JSON the exception is only logged and
	 * the in-memory lists are left as they were.
	 */
	public void loadFromSharedPreferences() {
		if (preferences != null) {
			String jsonStringFromPreferences = preferences.getString(RECENTLY_WATCHED_CHANNELS, null);
			if (jsonStringFromPreferences != null) {
				try {
					JSONArray arr = new JSONArray(jsonStringFromPreferences);
					ArrayList<String> list = new ArrayList<>();//creating a list with channelIds
					for (int i = 0; i < arr.length(); i++) {
						list.add(arr.getString(i));
					}
					listWithChannelIds = list;
					// Also prunes ids that are no longer in the lineup from listWithChannelIds,
					// keeping both lists aligned before the cap is applied.
					last10Channels = getListFromTheLineUp(listWithChannelIds);//gets the ArrayList with the corresponding channels from the lineup
					// Trimming on load covers a cap that shrank since the ids were saved.
					ensureNotAboveMaxSize(listWithChannelIds, MAX_NUMBER_OF_SAVED_CHANNELS);
					ensureNotAboveMaxSize(last10Channels, MAX_NUMBER_OF_SAVED_CHANNELS);
				} catch (Exception e) {
					// unparsable stored value is only logged
					ItvLog.d(TAG, "Can't parse json from json string" + jsonStringFromPreferences + e.toString());
				}
			} else {//if there is no such item in the preferences, a new empty list is created
				listWithChannelIds = new ArrayList<>();
				last10Channels = new ArrayList<>();
			}
		}
	}
	//gets the matching channel from the Line Up with the given channelId and removes the ones that do not match
	public ArrayList<TvChannel> getListFromTheLineUp(List<String> listFromPreferences) {
		ArrayList<TvChannel> last10Channels = new ArrayList<>();
		for (ListIterator<String> iterator = listFromPreferences.listIterator(); iterator.hasNext(); ) {
			final String channelId = iterator.next();
			TvChannel ch = epg.findChannelById(channelId);
			if (ch != null) {
				last10Channels.add((ch));
			} else {//the given channels are not anymore part of the channel lineup so we remove them
				iterator.remove();
			}
		}
		return last10Channels;
	}

	/**
	 * Clears both lists and persists the empty array, so the next load restores nothing.
	 */
	public void logout() {
		ItvLog.d(TAG, "logout(): clear recent channels");
		listWithChannelIds.clear();
		last10Channels.clear();
		saveToSharedPreferences();
	}

	public long getEnterRecentChannelThresholdMillis() {
		return enterRecentChannelThresholdMillis;
	}

}
