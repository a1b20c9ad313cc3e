/*
 * Shows the live TV guide: a row of day tabs in the title area and an EpgView grid in the content
 * area, with a lockable side drawer of channels for quick jumps. The EpgView reports scrolling
 * through epgListener. When scrolling stops, the listener asks the EPG data manager for the
 * visible page and for channel thumbnails, and posts them back through the view's handler. One
 * static RefreshHandler, weakly bound to the attached fragment, updates the begin time and current
 * playback every minute, and also on resume, on data changes and on explicit refresh calls. The
 * day counts that the title and content builders read are set in onCreateView.
 */
package com.vallenex.android.itvfusion.devices.shared.fragments;

import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.vallenex.android.AbsDataManager;
import com.vallenex.android.ItvRootObject;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.tv.ChannelListObject;
import com.vallenex.android.backoffice.tv.EpgDataManager;
import com.vallenex.android.backoffice.tv.EpgPage;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.SharedMain;
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;
import com.vallenex.android.itvfusion.devices.shared.throwables.FragmentDetachedException;
import com.vallenex.android.itvfusion.devices.shared.utils.QuickChannelNavigationHelper;
import com.vallenex.android.itvfusion.devices.shared.views.ChannelListDialog;
import com.vallenex.android.itvfusion.devices.shared.views.EpgView;
import com.vallenex.android.itvfusion.devices.shared.views.ExtendedHorizontalScrollView;
import com.vallenex.android.remotescheduler.RecordingsDataManager_v3;
import com.vallenex.android.utils.DetailedInfoProvider;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Pipeline;
import com.vallenex.android.utils.async.Promise;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LiveTvFragment extends SharedFragment<ItvRootObject> {

    private static final String TAG = LiveTvFragment.class.getSimpleName();
    private LinearLayout daysHolder;
    private int reverseEpgDays;
    /**
     * Total number of day tabs and EPG days: the session's forward days plus its reverse days,
     * e.g. 7 forward and 2 back give 9.
     */
    private int maxDisplayedDays;
    /**
     * Extra day tabs beyond maxDisplayedDays. It is added to the tab count, and when nonzero it
     * lets setSelectedDay pick the tab at index maxDisplayedDays once the grid is scrolled to its
     * end.
     */
    private int dayOffset = 0;
    private DetailedInfoProvider.Formatter mFormatter;
    private EpgView epgView;
    private DrawerLayout drawer;
    private ListView quickChannelsList;
    private List<ChannelListObject> channelLists;
    /**
     * Pixel offset of today's tab in the day selector, also written to saved state.
     */
    private int titleScrollPosition;
    /**
     * Drawer handle, shown only while the quick-channel drawer is unlocked.
     */
    private View thumb;

    /**
     * Reused for every scroll-stop request, so the page passed to optEpgPage and the data wrapper
     * sent to the view's handler are the same instances each time.
     */
    private final EpgPage mEpgPage = new EpgPage(0, 0, 0);
    private final EpgPage.EpgData mEpgPageData = new EpgPage.EpgData(new Rect(), mEpgPage);

    private final View.OnClickListener dayClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag holds the day's start in milliseconds, set in populateDays, except on
            // today's tab where it is -1.
            goToTime(((Long) v.getTag()).longValue());
        }
    };
    private final EpgView.EpgListener epgListener = new EpgView.EpgListener() {
        @Override
        public void onScroll(long timestamp) {
            // Keeps the day tab highlight in step with the time shown while the grid scrolls.
            setSelectedDay(timestamp);
        }

        @Override
        public void onScrollStopped(Rect visibleArea, TvChannel[] channelLineup, EpgView.EpgHandler handler) {
            // EPG loading is skipped while playback is full screen, unless picture-in-picture is
            // active.
            if (!isFullScreenPlayback || isPipActive()) {
                try {
                    EpgDataManager dataManager = epgDataManager;
                    // visibleArea is in grid units. top is seconds from the data manager's start
                    // time, hence the multiplication by 1000 for milliseconds. left is the first
                    // channel index. width and height are inclusive spans, so +1 gives a count:
                    // left 10 and right 14 cover 5 channels.
                    long startTime = dataManager.getStartTime() + visibleArea.top * 1000L;
                    int startPosition = visibleArea.left;
                    int channelsNum = visibleArea.width() + 1;
                    int duration = visibleArea.height() + 1;

                    EpgPage epgPage =
                            dataManager.optEpgPage(startPosition, channelsNum,
                                    startTime, duration, channelLineup, mEpgPage);
                    mEpgPageData.set(visibleArea, epgPage);

                    // The message with what -1 carries the page data back to the view through its
                    // handler.
                    Message epgMessage = handler.obtainMessage(-1, mEpgPageData);
                    handler.sendMessage(epgMessage);

                    // Clamps the loop so a visible area running past the end of the lineup stays
                    // inside the array; with 12 channels, start 10 and 5 channels, the loop stops
                    // at 12.
                    int maxPosition = Math.min(channelLineup.length, startPosition + channelsNum);

                    for (int i = startPosition; i < maxPosition; i++) {
                        TvChannel tvChannel = channelLineup[i];
                        // Thumbnails are requested only for channels whose image has not arrived
                        // yet. The message's what is the channel's hash code and arg2 is its
                        // lineup row, so the reply can be matched to a row.
                        if (epgView.getEpgListener() != null &&
                                !epgView.isThumbnailReceived(tvChannel)) {
                            Message thumbMessage = handler.obtainMessage(tvChannel.hashCode());
                            thumbMessage.arg2 = i;
                            epgView.getEpgListener().needChannelThumbnail(tvChannel,
                                    (int) epgView.getThumbnailWidth(), (int) epgView.getThumbnailHeight(),
                                    thumbMessage);
                        }
                    }

                    // Requests the same window again through the multithreaded path, after the
                    // immediate page has already been posted.
                    dataManager.getMultithreadedEpgPage(startPosition, channelsNum,
                            startTime, duration, channelLineup);

                    epgView.setCurrentPlaybackDateTime(
                            getMainActivity().getCurrentPlaybackDateTime());
                } catch (FragmentDetachedException e) {
                    ItvLog.w(TAG, e.toString());
                }
            }
        }

        @Override
        public void needChannelThumbnail(TvChannel tvChannel, int width,
                                         int height, Message callback) {
            // Passes the callback message on, and the data manager delivers the bitmap through it.
            epgDataManager.getBitmap(tvChannel, width, height, callback);
        }

        @Override
        public void onClick(CommonInfo object) {
            if (object != null) {
                // Only schedules and channels react; null and any other type are ignored.
                switch (object.getType()) {
                    case TV_SCHEDULE:
                        showDetails(object);
                        break;

                    case TV_CHANNEL:
                        Playable content = (Playable) object;
                        boolean encrypted =
                                content.getDefaultPlayableResource() != null &&
                                        content.getDefaultPlayableResource().isEncrypted();
                        ItvLog.d(TAG, "channel clicked, content is encrypted " + encrypted);
                        // Anonymous sessions get the welcome or login page instead of playback.
                        if (sessionDataManager.isAnonymousLogin()) {
                            ((SharedMain) requireActivity()).showWelcomePageOrAnonymousLogin();
                            break;
                        }
                        try {
                            startPlaybackOf(object);
                        } catch (FragmentDetachedException e) {
                            ItvLog.e(TAG, e.getMessage());
                        }
                        break;
                }
            }
        }

        @Override
        public void onFilterClick() {
            // The filter dialog opens only when there is more than one channel list to choose
            // from.
            if (channelLists != null && channelLists.size() > 1) {
                ChannelListObject current =
                        ((SharedMain) getActivity()).getChanelListObject();
                ChannelListDialog channelListDialog =
                        new ChannelListDialog(getActivity(), channelLists, current,
                                getActivity().getWindow().getAttributes().flags);
                // A chosen list goes to the activity, which holds the current selection, and then
                // the dialog closes.
                channelListDialog.setOnItemSelectionChangedListener(selected -> {
                    ((SharedMain) getActivity()).setChannelListObject(selected);
                    channelListDialog.dismiss();
                });
                // Text scrolling in the guide restarts once the dialog is gone, whether a list was
                // chosen or not.
                channelListDialog.setOnDismissListener(dialogInterface -> {
                    if (epgView != null) {
                        epgView.restartMarqueeCycle();
                    }
                });
                channelListDialog.show();
            }
        }

        @Override
        public void updateCurrentFilter(EpgView view) {
            // Reapplies the activity's lineup and selected list to the view, then queues a
            // refresh.
            view.setChannelLineup(((SharedMain) getActivity()).getChannelLineup(),
                    ((SharedMain) getActivity()).getChanelListObject());
            refresh();
        }

        @Override
        public void onLongClick(CommonInfo object, int x, int y) {
        }

        @Override
        public void onChannelLineupChanged(TvChannel[] channelLineup) {
            // A null adapter from the helper means this lineup has no quick navigation, so the
            // drawer is locked shut and its handle hidden.
            if (getActivity() != null) {
                ArrayAdapter<TvChannel> adapter =
                        QuickChannelNavigationHelper.getAdapterForLineup(getActivity(), channelLineup);
                setDrawerEnabled(adapter != null);
                quickChannelsList.setAdapter(adapter);
            }
        }
    };

    /**
     * Adds one tab per day to holder, starting reverseEpgDays before today. Yesterday, today and
     * tomorrow get named labels, other days a formatted date, and today's tab ends up selected.
     */
    private void populateDays(LinearLayout holder, int days) {
        daysHolder = holder;
        ItvLog.i(TAG, daysHolder.getWidth() + "");
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                (int) getActivity().getResources().getDimension(R.dimen.day_width),
                ViewGroup.LayoutParams.MATCH_PARENT);
        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        // Hour 24 moves the calendar to the midnight that starts tomorrow. Stepping back 1 +
        // reverseEpgDays days then lands on midnight of the first tab; with 2 reverse days, that
        // is midnight two days ago.
        cal.set(Calendar.HOUR_OF_DAY, 24);
        cal.add(Calendar.DAY_OF_MONTH, -1 - reverseEpgDays);

        // Create our tabs text color
        int[] colors = {
                ContextCompat.getColor(holder.getContext(), R.color.selected_tab_text_color),
                ContextCompat.getColor(holder.getContext(), R.color.not_selected_tab_text_color)};
        // Selected tabs use the selected colour, and the empty state set matches every other
        // state.
        int[][] states = {{android.R.attr.state_selected}, new int[0]};
        ColorStateList csl = new ColorStateList(states, colors);

        TextView dayHolder;
        for (int i = 0; i < days; i++) {
            dayHolder = (TextView) LayoutInflater.from(getActivity())
                    .inflate(R.layout.epg_day, holder, false);
            dayHolder.setLayoutParams(params);
            dayHolder.setTag(cal.getTimeInMillis());
            // The timestamp is also stored under its own key because the plain tag of today's tab
            // is overwritten below, and setSelectedDay needs the real day start.
            dayHolder.setTag(R.id.epg_day_timestamp, cal.getTimeInMillis());
            // The tab at index reverseEpgDays is today. With 2 reverse days, index 1 is yesterday,
            // 2 is today and 3 is tomorrow.
            if (i == reverseEpgDays - 1) {
                dayHolder.setText(R.string.generic_lbl_yesterday);
            } else if (i == reverseEpgDays) {
                dayHolder.setText(R.string.generic_lbl_today);
                dayHolder.setTag(-1L);
            } else if (i == reverseEpgDays + 1) {
                dayHolder.setText(R.string.generic_lbl_tomorrow);
            } else {
                dayHolder.setText(mFormatter.formatStartDateTime(cal.getTimeInMillis(),
                        mFormatter.dayOfWeekDatePattern));
            }

            dayHolder.setOnClickListener(dayClickListener);
            dayHolder.setTextColor(csl);
            holder.addView(dayHolder);
            // roll changes only the day field and wraps within the month. So on reaching day 1 the
            // month is rolled by hand, and the year too when the month wraps to January: 31
            // January rolls to 1 January, then to 1 February.
            cal.roll(Calendar.DATE, true);
            if (cal.get(Calendar.DAY_OF_MONTH) == 1) {
                cal.roll(Calendar.MONTH, true);
                if (cal.get(Calendar.MONTH) == 0) {
                    cal.roll(Calendar.YEAR, true);
                }
            }
        }
        setSelectedDayByIndex(reverseEpgDays);
    }

    private void goToTime(long timeStamp) {
        // Day tab clicks always take this non-immediate path.
        goToTime(timeStamp, false);
    }

    private void goToTime(long timeStamp, boolean immediate) {
        if (immediate) {
            epgView.setTime(timeStamp);
        } else {
            epgView.goToTime(timeStamp);
        }
    }

    /**
     * Highlights the tab whose span [start, start + 1 day) contains timestamp and clears the
     * others. When there are extra tabs and the grid is at its end, the tab at index
     * maxDisplayedDays is selected instead and all earlier tabs are cleared.
     */
    private void setSelectedDay(long timestamp) {
        if (daysHolder != null) {
            if (dayOffset != 0 && epgView.isScrolledToTheEnd() && daysHolder.getChildAt(maxDisplayedDays) != null) {
                setSelectedDayByIndex(maxDisplayedDays);
                for (int i = 0; i < maxDisplayedDays; i++) {
                    daysHolder.getChildAt(i).setSelected(false);
                }
            } else {
                for (int i = 0; i < maxDisplayedDays + dayOffset; i++) {
                    // Reads the keyed timestamp rather than the plain tag, which is -1 for today.
                    Long dayStart = (Long) daysHolder.getChildAt(i).getTag(R.id.epg_day_timestamp);
                    if (dayStart <= timestamp && (dayStart + TimeUnit.DAYS.toMillis(1) > timestamp)) {
                        setSelectedDayByIndex(i);
                    } else {
                        daysHolder.getChildAt(i).setSelected(false);
                    }
                }
            }
        }
    }

    private void setSelectedDayByIndex(int index) {
        // Acts only when the tab exists and is not yet selected. requestChildFocus asks the parent
        // to bring the tab into view.
        if (daysHolder != null && daysHolder.getChildAt(index) != null) {
            View childView = daysHolder.getChildAt(index);
            if (!childView.isSelected()) {
                childView.setSelected(true);
                daysHolder.requestChildFocus(childView, childView);
            }
        }
    }

    @Override
    public void refresh() {
        // Message 0 is the refresh message. The handler drops other pending 0 messages before
        // running, so bursts of refreshes collapse into one.
        refreshHandler.sendEmptyMessage(0);
    }

    /**
     * The playable highlight is enabled only for non-null, unrestricted content. For channels and
     * schedules the grid also jumps to the playback time.
     */
    private void playbackChanged(CommonInfo currentPlayback) {
        if (epgView != null) {
            epgView.setCurrentPlayable(currentPlayback,
                    currentPlayback != null && !currentPlayback.isRestricted());
            if (currentPlayback != null) {
                try {
                    if (currentPlayback.getType() == ItvObjectType.TV_CHANNEL ||
                            currentPlayback.getType() == ItvObjectType.TV_SCHEDULE) {
                        long currentDateTime = getMainActivity().getCurrentPlaybackDateTime();
                        epgView.setCurrentPlaybackDateTime(currentDateTime);
                        epgView.goToTime(currentDateTime, true);
                    }
                } catch (FragmentDetachedException e) {
                    ItvLog.w(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public View getContentView(ViewGroup root) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.live_tv_content, root, false);
        // Without a data manager, only the bare layout is returned, with no EPG view, drawer or
        // refresh wiring.
        if (epgDataManager != null) {
            ItvLog.d(TAG, "getContentView()");
            thumb = view.findViewById(R.id.thumb);
            drawer = (DrawerLayout) view.findViewById(R.id.drawer_layout);
            quickChannelsList = (ListView) view.findViewById(R.id.channels_list);
            ViewStub epgStub = (ViewStub) view.findViewById(R.id.epg_view_stub);
            // Backends at API level 4 and above get the newer EPG layout.
            epgStub.setLayoutResource(ItvEdgeManager.getApiLevel() >= 4?
                    R.layout.epg_view_new_server: R.layout.epg_view_old_server);
            epgStub.inflate();
            epgView = (EpgView) view.findViewById(R.id.epg_view);
            epgView.setEpgListener(epgListener);
            // Starts with an empty lineup so the view has its slot counts and begin time before
            // channel lists arrive.
            updateEpgView(new TvChannel[0], null);
            reloadEpgView();
            // Binds the shared static handler to this fragment and starts an immediate refresh.
            refreshHandler.attach(this);
            refreshHandler.sendEmptyMessage(0);
            quickChannelsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each row's view tag is its channel.
                    TvChannel channel = (TvChannel) view.getTag();
                    epgView.goToChannel(channel);
                    drawer.closeDrawer(Gravity.START);
                }
            });
        }
        return view;
    }

    /**
     * Uses the cached channel lists if they are already loaded. Otherwise it fetches them at
     * critical priority and applies them when they arrive through the UI callback.
     */
    public void reloadEpgView() {
        if (channelLists != null) {
            updateChannelListsUI();
        } else {
            hope(epgDataManager.promiseChannelLists())
                    .subscribe(Pipeline.Priority.CRITICAL,
                            new Promise.UICallback<List<ChannelListObject>>(this) {

                                @Override
                                protected void onArrival(List<ChannelListObject> arrival) {
                                    channelLists = arrival;
                                    updateChannelListsUI();
                                }

                                @Override
                                protected void onError(Exception e) {
                                    Log.e(TAG, "Failed to load channel lists", e);
                                }
                            }
                    );
        }
    }

    /**
     * Picks the list to show. With none selected, it takes the list matching the activity's lineup
     * stripe, or else the first. With one selected, it takes the loaded element equal to it, or
     * else the first. channelLists must be non-empty, and nothing happens once the activity is
     * gone.
     */
    private void updateChannelListsUI() {
        SharedMain activity = ((SharedMain) getActivity());
        if (activity == null) {
            return;
        }
        ChannelListObject update;
        ChannelListObject current = activity.getChanelListObject();
        if (current == null) {
            update = ChannelListObject.findChannelListByStripe(
                    activity.getEpgLineupStripe(), channelLists);
            if (update == null) {
                update = channelLists.get(0);
            }
        } else {
            int idx = channelLists.indexOf(current);
            if (idx >= 0) {
                update = channelLists.get(idx);
            } else {
                update = channelLists.get(0);
            }
        }
        activity.setChannelListObject(update);
    }

    /**
     * Sets the lineup, slot counts and begin time, and queues a refresh 61 seconds out (1000 ms
     * plus one minute).
     */
    public void updateEpgView(TvChannel[] lineup, ChannelListObject channelListObject) {
        epgView.setChannelLineup(lineup, channelListObject);
        // Uses half-hour slots, so 9 days give 9 × 48 = 432 slots.
        epgView.setMaxSlots(maxDisplayedDays * 2 * 24);//48 slots per day
        epgView.setReverseEpgSlots(reverseEpgDays * 2 * 24);//48 slots per day
        refreshHandler.sendEmptyMessageDelayed(0, 1000 + TimeUnit.MINUTES.toMillis(1));
        epgView.setBeginTime(epgDataManager.getStartTime(TimeUnit.MINUTES.toMillis(30)));
        try {
            epgView.setCurrentPlayable(getMainActivity().getCurrentPlayback(), false);
            epgView.setCurrentPlaybackDateTime(getMainActivity().getCurrentPlaybackDateTime());
        } catch (FragmentDetachedException e) {
            ItvLog.w(TAG, e.toString());
        }
    }

    private void setDrawerEnabled(boolean enabled) {
        if (enabled) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            thumb.setVisibility(View.VISIBLE);
        } else {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            thumb.setVisibility(View.GONE);
        }
    }

    @Override
    public View getTitleView(ViewGroup root) {
        // Today's tab sits at index reverseEpgDays, so scrolling by that many tab widths shows it
        // first; 2 reverse days at 120 px start at 240 px.
        titleScrollPosition = reverseEpgDays * (int) getActivity().getResources().getDimension(R.dimen.day_width);//move view to today
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.live_tv_title, root, false);
        populateDays((LinearLayout) view.findViewById(R.id.live_tv_days_holder), maxDisplayedDays + dayOffset);
        ((ExtendedHorizontalScrollView) view.findViewById(R.id.live_tv_days_selector)).setInitialScrollPosition(titleScrollPosition);
        return view;
    }

    @Override
    public void saveState(Bundle outState) {
        if (epgView == null) return;
        long[] contentState = {0L, 0L};
        outState.putLongArray("CONTENT_STATE", new long[]{contentState[0], contentState[1]});
        outState.putInt("SCROLL_POSITION", titleScrollPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup root, Bundle savedInstanceState) {
        ItvLog.d(TAG, "onCreateView()");
        // The day counts come from the session here because populateDays, updateEpgView and
        // getTitleView size everything from them.
        reverseEpgDays = sessionDataManager.getReverseEpgDays();
        mFormatter = sessionDataManager.getInfoProvider().getNewFormatter();
        maxDisplayedDays = sessionDataManager.getForwardEpgDays() + reverseEpgDays;
        View view = inflater.inflate(R.layout.live_tv, root, false);
        view.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.common_background));
        presentView(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the one-minute refresh loop.
        refreshHandler.sendEmptyMessage(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes every pending message, stopping the refresh loop until onResume.
        refreshHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach() {
        // Unbinds only if this fragment is the one bound, then clears the queue so the shared
        // handler holds no work for it.
        refreshHandler.detach(this);
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDetach();
    }

    @Override
    public ItvFragmentType getType() {
        return ItvFragmentType.LIVE_TV;
    }

    @Override
    public void notifyPlaybackChanged(CommonInfo currentPlayback) {
        playbackChanged(currentPlayback);
    }

    @Override
    public void notifyDataChanged(AbsDataManager manager, CommonInfo obj, Exception e) {
        super.notifyDataChanged(manager, obj, e);
        ItvLog.d(TAG, manager.getClass().getSimpleName() + " update received");
        // The check is an exact class match, so only these two manager classes trigger a refresh
        // and subclasses do not.
        if ((manager.getClass() == EpgDataManager.class) || (manager.getClass() == RecordingsDataManager_v3.class))
            postRefresh();
    }

    @Override
    public void notifyParentalLockChanged() {
        ((SharedMain) getActivity()).refreshLineupOnParental();
        super.notifyParentalLockChanged();
        try {
            // Re-sends the current playback so its highlight is re-evaluated under the new
            // restriction state.
            notifyPlaybackChanged(getMainActivity().getCurrentPlayback());
        } catch (FragmentDetachedException e) {
            ItvLog.w(TAG, e.toString());
        }
    }

    /**
     * One handler serves every instance. The weak reference keeps the queue from holding a bound
     * fragment alive.
     */
    private final static RefreshHandler refreshHandler = new RefreshHandler();

    /**
     * Runs the periodic guide refresh for whichever fragment was last attached; messages with what
     * 0 drive it.
     */
    private static class RefreshHandler extends Handler {

        private WeakReference<LiveTvFragment> mFragmentRef;

        RefreshHandler() {
            mFragmentRef = new WeakReference<>(null);
        }

        void attach(LiveTvFragment fragment) {
            mFragmentRef = new WeakReference<>(fragment);
        }

        void detach(LiveTvFragment fragment) {
            if(fragment == mFragmentRef.get()) {
                mFragmentRef = new WeakReference<>(null);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            ItvLog.d(TAG, "update message received");
            // Drops queued duplicates of message 0, so only one loop iteration is pending after
            // this.
            removeMessages(0);

            LiveTvFragment fragment = mFragmentRef.get();
            if(fragment == null) return;

            try {
                if (fragment.epgView != null && fragment.epgDataManager != null) {
                    fragment.epgView.updateBeginTime(
                            fragment.epgDataManager.getStartTime(TimeUnit.MINUTES.toMillis(30)));
                    fragment.epgView.setCurrentPlayable(fragment.getMainActivity().getCurrentPlayback(), false);
                    fragment.epgView.setCurrentPlaybackDateTime(fragment.getMainActivity().getCurrentPlaybackDateTime());
                    // Data is re-requested only when the grid is not scrolling.
                    if (fragment.epgView.isScrollerFinished())
                        fragment.epgView.requestDataUpdate();
                }
            } catch (FragmentDetachedException e) {
                ItvLog.w(TAG, e.toString());
            }

            // Reached only with a bound fragment. It reschedules itself every minute until onPause
            // or onDetach clears the queue.
            sendEmptyMessageDelayed(0, TimeUnit.MINUTES.toMillis(1));
        }
    }

    /**
     * Treated as inactive when the fragment is detached.
     */
    boolean isPipActive() {
        try {
            return getMainActivity().isPipActive();
        } catch (FragmentDetachedException e) {
            return false;
        }
    }
}
