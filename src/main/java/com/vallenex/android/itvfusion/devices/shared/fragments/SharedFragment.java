/*
 * Base for the app's fragments that show either a list of items of type C or a single item. The
 * static factories create a subclass by reflection, attach the root data, and can record the
 * screen rectangle of a tapped view so the new content zooms out from it. Subclasses supply the
 * title and content views, and presentView places them into the content and title holders of the
 * root view; refresh, postRefresh and onResume run that again. Managers are taken from the
 * ItvSession singleton at construction. Subclass state lives in a private Bundle that saveState
 * fills on pause and on instance saving, and onCreate restores it together with the parent list.
 */
package com.vallenex.android.itvfusion.devices.shared.fragments;

import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.vallenex.android.AbsDataManager;
import com.vallenex.android.ConnectionListener;
import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.ItvPageAd;
import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.ParentalControlManager;
import com.vallenex.android.SearchDataManager;
import com.vallenex.android.analytics.AnalyticsDataManager;
import com.vallenex.android.analytics.AnalyticsEventListenerImpl;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.UsersDataManager;
import com.vallenex.android.backoffice.configurables.StripeItem;
import com.vallenex.android.backoffice.recommendations.MXRecommendationManager;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.backoffice.tv.EpgDataManager;
import com.vallenex.android.backoffice.vod.VodCategoriesManager;
import com.vallenex.android.backoffice.vod.VodStorefrontManager;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.SharedMain;
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;
import com.vallenex.android.itvfusion.devices.shared.throwables.FragmentDetachedException;
import com.vallenex.android.remotescheduler.RecordingsDataManager_v3;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.async.Promise;

import java.util.ArrayList;
import java.util.List;

public abstract class SharedFragment<C> extends Fragment implements Promise.Hopeful, ConnectionListener {

    private static final String TAG = "SharedFragment";

    /**
     * These are static, so they are shared by every SharedFragment; each call to the four-argument
     * newInstance overwrites them for all instances.
     */
    protected static ItvPageAd itvPageAd;
    protected static StripeItem mixedStripeItem;

    /**
     * When it holds exactly one element, getParentObject falls back to that element.
     */
    private List<? extends C> parentList;
    protected C parentObject;

    /**
     * Set only by setSharedElementFromOldFragment; the entrance and exit transitions scale and
     * translate the content between this rectangle and its own.
     */
    private boolean isSharedElementAnimated;
    private float animationStartLeft;
    private float animationStartTop;
    private int animationItemWidth;
    private int animationItemHeight;

    public static final String ACTIONBAR_NO_TITLE = "ACTIONBAR_NO_TITLE";
    public static final String SAVED_SHARED_FRAGMENT_STATE_KEY = "saved_shared_fragment_state";
    /**
     * The ACTIONBAR_NO_TITLE sentinel means "no title": setTitle then hides the title text, and
     * logScreenName reports the home item name instead.
     */
    private CharSequence actionBarTitle = ACTIONBAR_NO_TITLE;
    private String screenName = ACTIONBAR_NO_TITLE;
    private boolean addAnalyticsNavigationEvents = false;
    protected boolean isFullScreenPlayback = false;
    private boolean mTitleAndLogoDisabled;
    protected final ItvEdgeManager edgeManager;
    protected final SessionDataManager sessionDataManager;
    protected final ParentalControlManager parentalControlManager;
    protected final SearchDataManager searchDataManager;
    protected final AnalyticsDataManager analyticsDataManager;
    protected final UsersDataManager usersDataManager;
    protected final EpgDataManager epgDataManager;
    protected final VodCategoriesManager vodCategoriesManager;
    protected final VodStorefrontManager vodStorefrontManager;
    protected final RecordingsDataManager_v3 recordingsDataManager;
    protected final MXRecommendationManager mxRecommendationManager;
    protected ListContainerListener listContainerListener;
    /**
     * saveState writes subclass state here on pause and before onSaveInstanceState stores it under
     * SAVED_SHARED_FRAGMENT_STATE_KEY; onCreate replaces it with the saved copy.
     */
    private Bundle mBundle;
    protected ManagerHolder managers;
    protected boolean isErrorShown;

    /**
     * Runs on reflective creation as well, so subclasses need an accessible no-argument
     * constructor for Class.newInstance to succeed.
     */
    protected SharedFragment() {
        mBundle = new Bundle();
        final ItvSession instance = ItvSession.getInstance();
        edgeManager = instance.getEdgeManager();
        sessionDataManager = instance.getSessionData();
        parentalControlManager = instance.getParental();
        searchDataManager = instance.getSearchManager();
        analyticsDataManager = instance.getAnalytics();
        usersDataManager = instance.getUsers();
        epgDataManager = instance.getEpg();
        vodCategoriesManager = instance.getVodCategoriesManager();
        vodStorefrontManager = instance.getVodStorefrontManager();
        recordingsDataManager = instance.getRecordings_v3();
        mxRecommendationManager = instance.getMxRecommendations();
    }

    /**
     * On a reflection failure this logs and returns null, so callers must check the result.
     * setRootList clears parentObject, so getParentObject gives an item only for a one-element
     * list.
     */
    public static <T extends SharedFragment<I>, I, K extends I> T newListInstance(final Class<T> tClass, final List<K> list) {
        T fragment = null;
        try {
            fragment = newInstance(tClass);
            fragment.setRootList(list);
        } catch (java.lang.InstantiationException ie) {
            ItvLog.e(TAG, "creation of " + tClass.getSimpleName() + " failed. " + ie.toString());
        } catch (IllegalAccessException iae) {
            ItvLog.e(TAG, "creation of " + tClass.getSimpleName() + " failed. " + iae.toString());
        }
        return fragment;
    }

    public static <T extends SharedFragment<I>, I, K extends I> T newInstance(final Class<T> tClass, final K object) {
        T fragment = null;
        try {
            fragment = newInstance(tClass);
            fragment.setRootObject(object);
        } catch (java.lang.InstantiationException ie) {
            ItvLog.e(TAG, "creation of " + tClass.getSimpleName() + " failed. " + ie.toString());
        } catch (IllegalAccessException iae) {
            ItvLog.e(TAG, "creation of " + tClass.getSimpleName() + " failed. " + iae.toString());
        }
        return fragment;
    }

    /**
     * Stores the ad and stripe in the shared static fields before creating the fragment.
     */
    public static <T extends SharedFragment<I>, I, K extends I> T newInstance(final Class<T> tClass, final K object, final ItvPageAd itvPageAd, final StripeItem mixedStripeItem) {
        SharedFragment.itvPageAd = itvPageAd;
        SharedFragment.mixedStripeItem = mixedStripeItem;
        return newInstance(tClass, object);
    }

    /**
     * A null oldStart leaves isSharedElementAnimated false, so presentView skips the entrance
     * transition.
     */
    public static <T extends SharedFragment<I>, I, K extends I> T newInstance(final Class<T> tClass, final K object, final View oldStart) {
        T fragment = null;
        try {
            fragment = newInstance(tClass);
            fragment.setRootObject(object);
            fragment.setSharedElementFromOldFragment (oldStart);
        } catch (java.lang.InstantiationException ie) {
            ItvLog.e(TAG, "creation of " + tClass.getSimpleName() + " failed. " + ie.toString());
        } catch (IllegalAccessException iae) {
            ItvLog.e(TAG, "creation of " + tClass.getSimpleName() + " failed. " + iae.toString());
        }
        return fragment;
    }

    /**
     * Class.newInstance passes on any exception thrown by the constructor, and only the two
     * reflection exceptions are caught by the callers.
     */
    protected static <T> T newInstance(final Class<T> tClass) throws java.lang.InstantiationException, IllegalAccessException {
        return tClass.newInstance();
    }

    /**
     * Clearing parentObject first means a later list replaces an earlier single object.
     */
    protected void setRootList(final List<? extends C> rootList) {
        parentObject = null;
        this.parentList = rootList;
    }

    /**
     * The object is wrapped in a one-element list so onSaveInstanceState can persist it.
     * parentObject is assigned after setRootList because setRootList clears it.
     */
    public final void setRootObject(final C object) {
        List<C> single = new ArrayList<C>(1);
        single.add(object);
        setRootList(single);
        parentObject = object;
    }

    /**
     * getLocationOnScreen fills x then y. For example, a 200x120 tile at (40, 300) gives
     * animationStartLeft 40, animationStartTop 300, width 200 and height 120.
     */
    protected final void setSharedElementFromOldFragment(final View oldStart) {
        if (oldStart != null) {
            isSharedElementAnimated = true;
            final int POSITION[] = new int[2];
            oldStart.getLocationOnScreen(POSITION);
            animationStartLeft = POSITION[0];
            animationStartTop = POSITION[1];
            animationItemWidth = oldStart.getWidth();
            animationItemHeight = oldStart.getHeight();
        }
    }

    /**
     * Unchecked cast of the stored list, returned without a copy.
     */
    public List<C> getParentList() {
        return (List<C>) parentList;
    }

    /**
     * Example: after newListInstance with three items this returns null; with one item it returns
     * that item.
     */
    public C getParentObject() {
        if (parentObject != null) {
            return parentObject;
        } else if (parentList != null && parentList.size() == 1) {
            return parentList.get(0);
        } else {
            return null;
        }
    }

    /**
     * actionBarTitle must be non-null, because its toString becomes the analytics screen name.
     */
    public <O extends SharedFragment<C>> O setActionBarTitle(final CharSequence actionBarTitle) {
        return setActionBarTitle(actionBarTitle, actionBarTitle.toString());
    }

    /**
     * Only stores the values; nothing is shown until updateActionbarTitle, which onResume calls.
     * It returns this, cast to the caller's type, so calls can be chained.
     */
    public <O extends SharedFragment<C>> O setActionBarTitle(final CharSequence actionBarTitle, final String screenName) {
        this.actionBarTitle = actionBarTitle;
        this.screenName = screenName;

        return (O)this;
    }

    protected ActionBar getActionBar() throws FragmentDetachedException {
        return getMainActivity().getSupportActionBar();
    }

    public <O extends SharedFragment<C>> O setAnalyticsNavigationEnabled(final boolean on) {
        addAnalyticsNavigationEvents = on;
        return (O)this;
    }

    protected void startPlaybackOf(final CommonInfo ci) throws FragmentDetachedException {
        getMainActivity().startPlaybackOf(ci, false);
    }

    protected void startPlaybackOf(final CommonInfo ci, final int playbackIndex) throws FragmentDetachedException {
        getMainActivity().startPlaybackOf(ci, false, playbackIndex);
    }

    /**
     * On phones this redraws unless full-screen playback is active; notifyPlayableUpdated covers
     * the opposite cases.
     */
    public void notifyPlaybackChanged(final CommonInfo ci) {
        if (!LayoutUtils.isTablet() && !isFullScreenPlayback) {
            refresh();
        }
    }

    public boolean isAnalyticsNavigationEnabled() {
        return addAnalyticsNavigationEvents;
    }

    /**
     * Throws FragmentDetachedException when there is no host activity; the cast requires the host
     * to be a SharedMain.
     */
    protected SharedMain getMainActivity() throws FragmentDetachedException {
        if (getActivity() != null) {
            return (SharedMain)getActivity();
        } else {
            throw new FragmentDetachedException("Fragment is detached!");
        }
    }

    /**
     * Returns null when detached, after printing the stack trace.
     */
    public SharedMain getMainActivityOrNull() {
        SharedMain activity = null;
        try {
            activity = getMainActivity();
        } catch (FragmentDetachedException e) {
            e.printStackTrace();
        }
        return activity;
    }

    @Override
    public void onStart() {
        ItvLog.d(TAG, getClass().getSimpleName() + " starting");
        super.onStart();
    }

    /**
     * Pausing drops listContainerListener, so the owner must call setContentChangeListener again
     * after resume to keep receiving callbacks.
     */
    @Override
    public void onPause() {
        ItvLog.d(TAG, getClass().getSimpleName() + " pausing");
        super.onPause();
        saveState(mBundle);
        listContainerListener = null;
    }

    /**
     * Tells the activity which type is leaving before super.onDestroy; when already detached it
     * only logs.
     */
    @Override
    public void onDestroy() {
        ItvLog.d(TAG, getClass().getSimpleName() + " destroyed");
        try {
            getMainActivity().notifyFragmentExit(getType(), isAnalyticsNavigationEnabled());
        } catch (FragmentDetachedException fde) {
            ItvLog.e(TAG, fde.getMessage());
        }
        super.onDestroy();
    }

    protected void saveState(final Bundle bundle) {}

    /**
     * Drops every promise held through hope once the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        hopes.drop();
        super.onDestroyView();
    }

    public void notifyParentalLockChanged() {
        postRefresh();
    }

    protected final void presentView(final View root) {
        presentView(root, true);
    }

    /**
     * Subclasses build their views before the holders are cleared, since they receive the holders
     * as parents. The content view is always added. The title view is added, and
     * fragment_controller shown, only when it is non-null; otherwise fragment_controller is
     * hidden. Nothing happens if either holder is missing.
     */
    protected final void presentView(final View root, final boolean animate) {
        final ViewGroup contentHolder = (ViewGroup) root.findViewById(R.id.content);
        final ViewGroup controllerHolder = (ViewGroup) root.findViewById(R.id.title);
        if (contentHolder != null && controllerHolder != null) {
            final View content = getContentView(contentHolder);
            final View controller = getTitleView(controllerHolder);
            contentHolder.removeAllViews();
            controllerHolder.removeAllViews();
            contentHolder.addView(content);

            final View fragmentController = root.findViewById(R.id.fragment_controller);
            if (fragmentController != null) {
                if (controller != null) {
                    fragmentController.setVisibility(View.VISIBLE);
                    controllerHolder.addView(controller);
                } else {
                    fragmentController.setVisibility(View.GONE);
                }
            }
            if (animate) {
                performSharedElementEntranceTransition(contentHolder);
            }
        }
    }

    /**
     * Waits for the first pre-draw so the layout sizes are known, and removes the listener at once
     * so the setup runs only one time. Example: a 200x120 tile and 1000x600 content start at scale
     * 0.2 by 0.2, pivoted at the top-left, then animate to scale 1 and translation 0.
     */
    private void performSharedElementEntranceTransition(final ViewGroup contentHolder) {
        if (isSharedElementAnimated && contentHolder != null) {
            contentHolder.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            contentHolder.getViewTreeObserver().removeOnPreDrawListener(this);

                            if (getView() == null) {
                                return true;
                            }
                            View rootContent = getView().findViewById(R.id.content);

                            final int POSITION[] = new int[2];
                            rootContent.getLocationOnScreen(POSITION);
                            // POSITION[0] holds the screen x and POSITION[1] the y. The X
                            // translation is animationStartLeft minus the x, and the Y translation
                            // is animationStartTop minus the y. Example: a tile at (40, 300) with
                            // content at (0, 100) starts at a translation of (40, 200).
                            final int viewTop = POSITION[0];
                            final int viewLeft = POSITION[1];

                            final int finalTop = (int) (animationStartLeft - viewTop);
                            final int finalLeft = (int) (animationStartTop - viewLeft);

                            final int finalHeight = rootContent.getHeight();
                            final int finalWidth = rootContent.getWidth();
                            final float scaleXTo1 = (float) animationItemWidth / finalWidth;
                            final float scaleYTo1 = (float) animationItemHeight / finalHeight;

                            rootContent.setPivotX(0);
                            rootContent.setPivotY(0);

                            rootContent.setScaleX(scaleXTo1);
                            rootContent.setScaleY(scaleYTo1);
                            rootContent.setTranslationX(finalTop);
                            rootContent.setTranslationY(finalLeft);

                            rootContent.animate().scaleX(1).scaleY(1).translationX(0).translationY(0).
                                    setInterpolator(new DecelerateInterpolator());

                            return true;
                        }
                    });
        }
    }

    /**
     * Reverses the entrance: it shrinks the content back to the recorded rectangle, adding the
     * fragment_controller height to the y target. With no view, it calls onAnimationEnd(null) at
     * once so the caller still continues.
     */
    public void performSharedElementExitTransition(final AnimatorListenerAdapter listener) {
        if (getView() == null) {
            listener.onAnimationEnd(null);
            return;
        }
        View rootContent = getView().findViewById(R.id.content);
        View controller = getView().findViewById(R.id.fragment_controller);

        final int POSITION[] = new int[2];
        rootContent.getLocationOnScreen(POSITION);
        final int positionTop = POSITION[0];
        final int positionLeft = POSITION[1];
        final int paddingTop = controller != null ? controller.getHeight() : 0;
        // x() and y() set positions within the parent, not translations. Example: a tile at (40,
        // 300), content at screen (0, 100) and a 56-pixel controller give x 40 and y 256.
        final int finalTop = (int) (animationStartLeft - positionTop);
        final int finalLeft = (int) (animationStartTop + paddingTop - positionLeft);

        final int finalHeight = rootContent.getHeight();
        final int finalWidth = rootContent.getWidth();
        final float scaleXTo1 = (float) animationItemWidth / finalWidth;
        final float scaleYTo1 = (float) animationItemHeight / finalHeight;

        rootContent.animate().scaleX(scaleXTo1).scaleY(scaleYTo1).x(finalTop).y(finalLeft).
                setInterpolator(new AccelerateDecelerateInterpolator()).setListener(listener);
    }

    /**
     * Does nothing on tablets or before a view exists.
     */
    public void refresh() {
        if (!LayoutUtils.isTablet()) {
            final View root = getView();
            if (root != null) {
                presentView(root);
            }
        }
    }

    /**
     * The details are ignored; this only rebuilds the view.
     */
    public void refresh(final Pair<VideoDetails, Playable> details) {
        refresh();
    }

    /**
     * Posting to the view's queue runs refresh on the UI thread after the current work; without a
     * view nothing is queued.
     */
    protected final void postRefresh() {
        final View root = getView();
        if (root != null) {
            root.post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    public final boolean isSharedElementAnimated() {
        return isSharedElementAnimated;
    }

    /**
     * Sets isErrorShown even when there is no view, then replaces everything in the content holder
     * with the inflated error text. It throws when the fragment is detached.
     */
    public void onCommError(final int messageId) throws FragmentDetachedException {
        isErrorShown = true;
        if (getView() != null) {
            final FrameLayout content = (FrameLayout)getView().findViewById(R.id.content);
            content.removeAllViews();

            final TextView commError = (TextView)LayoutInflater.from(getMainActivity()).inflate(R.layout.comm_error, content, false);
            commError.setText(messageId);
            content.addView(commError);
        }
    }

    public void onCommError() throws FragmentDetachedException {
        onCommError(getDefaultCommErrorMessage());
    }

    public int getDefaultCommErrorMessage() {
        return R.string.playback_msg_er_loading_data;
    }

    protected abstract View getTitleView(final ViewGroup controllerHolder);

    protected abstract View getContentView(final ViewGroup contentHolder);

    public abstract ItvFragmentType getType();

    public void notifyDataChanged(final AbsDataManager adm, final CommonInfo info, final Exception exception) {
        // override this if required
    }

    public void onFullScreenPlaybackStarted() {
        isFullScreenPlayback = true;
    }

    public void onFullScreenPlaybackStopped() {
        isFullScreenPlayback = false;
    }

    @Override
    public void onConnectionChanged(boolean connected) {
    }

    public boolean isRootFragment() {
        return true;
    }

    protected ManagerHolder getManagers() {
        return managers;
    }

    public boolean isActionBarEnabled() {
        return true;
    }

    public void setContentChangeListener(final ListContainerListener listContainerListener) {
        this.listContainerListener = listContainerListener;
    }

    public void setListContainerPadding(final int bottom) {
        // overriden if required only
    }

    /**
     * Registers the promise in the holder bound to this fragment and returns the same promise, so
     * calls can be chained.
     */
    @Override
    public <T, P extends Promise<T>> P hope(final P promise) {
        return hopes.hold(promise);
    }

    /**
     * The list is persisted only when its first element is Parcelable; the other elements are not
     * checked.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        final List<C> parentList = getParentList();
        if (parentList != null && parentList.size() > 0) {
            if (parentList.get(0) instanceof Parcelable) {
                outState.putParcelableArrayList("ITV_PARENT_LIST", (ArrayList<? extends Parcelable>)parentList);
            }
        }

        saveState(mBundle);
        outState.putBundle(SAVED_SHARED_FRAGMENT_STATE_KEY, mBundle);
    }

    /**
     * Restores the parent list and state bundle, then takes the managers from the activity once;
     * they stay null if the fragment is detached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // if the parent list has been saved
        if (savedInstanceState != null) {
            final ArrayList parentList = savedInstanceState.getParcelableArrayList("ITV_PARENT_LIST");
            if (parentList != null) {
                setRootList(parentList);
            }

            if (savedInstanceState.containsKey(SAVED_SHARED_FRAGMENT_STATE_KEY)) {
                mBundle = savedInstanceState.getBundle(SAVED_SHARED_FRAGMENT_STATE_KEY);
            }
        }
        if (managers == null) {
            try {
                managers = getMainActivity().getManagers();
            } catch (FragmentDetachedException fde) {
                managers = null;
            }
        }
    }

    /**
     * Refreshes in exactly the cases that notifyPlaybackChanged skips on phones, plus every tablet
     * case.
     */
    public void notifyPlayableUpdated() {
        if (isFullScreenPlayback || LayoutUtils.isTablet()) {
            refresh();
        }
    }

    public boolean showDetails(final CommonInfo ci) {
        try {
            getMainActivity().showDetails(ci, null);
            return true;
        } catch (FragmentDetachedException fde) {
            ItvLog.w(TAG, "fragment detached");
            return false;
        }
    }

    public boolean usesMainToolbar() {
        return true;
    }

    public boolean isDrawerSupported() {
        return true;
    }

    public boolean isHomeEnabled() {
        return true;
    }

    public boolean useDynamicAppbar() {
        return false;
    }

    public boolean useAppbarBackButton() {
        return false;
    }

    public boolean useAppbarDivider() {
        return false;
    }

    /**
     * Notifies the activity, rebuilds the view and applies the title, in that order; when
     * detached, all three are skipped.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            getMainActivity().onFragmentResumed(this);
            refresh();
            updateActionbarTitle();
        } catch (FragmentDetachedException fde) {
            // no problem
        }
    }

    public void updateActionbarTitle() {
        updateActionbarTitle(actionBarTitle);
    }

    /**
     * A null title is replaced with the action bar's current title, so the bar keeps what it
     * shows. The screen name is logged even when the fragment is detached.
     */
    public void updateActionbarTitle(final CharSequence actionBarTitle) {
        ActionBar ab;
        try {
            ab = getActionBar();
            this.actionBarTitle = actionBarTitle;
            ab.setIcon(null);
            ab.setHomeButtonEnabled(isHomeEnabled());
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(isHomeEnabled());
            if (this.actionBarTitle == null && ab.getTitle() != null) {
                this.actionBarTitle = ab.getTitle().toString();
            }
            setTitle(this.actionBarTitle);
        } catch (FragmentDetachedException fde) {
            //no problem
        }
        logScreenName(screenName);
    }

    private void logScreenName(String name) {
        AnalyticsEventListenerImpl.screenPresented(name.equals(ACTIONBAR_NO_TITLE) ? ItvFusionApp.getInstance().getString(R.string.default_ui_btn_nav_item_title_home) : name);
    }

    /**
     * Looks the views up in the activity, not in the fragment's view. A non-empty title other than
     * the sentinel shows the text and hides the logo. Otherwise it hides the text and leaves the
     * logo as it is. "" + title turns a null title into "null".
     */
    public void setTitle(final CharSequence title) {
        actionBarTitle = title;
        TextView titleTV = getTitleTv();
        ImageView appLogoImg = getLogo();
        if (titleTV != null && appLogoImg != null) {
            if (!TextUtils.isEmpty(title) && !(ACTIONBAR_NO_TITLE.equals("" + title))) {
                titleTV.setVisibility(View.VISIBLE);
                titleTV.setText(title);
                appLogoImg.setVisibility(View.GONE);
            } else {
                titleTV.setVisibility(View.GONE);
            }
        }
    }

    private ImageView getLogo() {
        return getViewWithId(R.id.toolbar_logo);
    }

    private TextView getTitleTv() {
        return getViewWithId(R.id.toolbar_title);
    }

    private <V extends View> V getViewWithId(final int id) {
        return getActivity() != null ? (V) getActivity().findViewById(id) : null;
    }

    /**
     * Sets the flag read by isTitleAndLogoShouldBeDisabled and hides both toolbar views if
     * present.
     */
    public void disableTitleAndLogo() {
        mTitleAndLogoDisabled = true;
        View appLogoImg = getLogo();
        if (appLogoImg != null) {
            appLogoImg.setVisibility(View.GONE);
        }
        View titleTV = getTitleTv();
        if (titleTV != null) {
            titleTV.setVisibility(View.GONE);
        }
    }

    public boolean canOverlayAppbar() {
        return false;
    }

    public boolean isTitleAndLogoShouldBeDisabled() {
        return mTitleAndLogoDisabled;
    }

    public CharSequence getActionbarTitle() {
        return actionBarTitle;
    }

    public final Bundle getSavedState() {
        return mBundle;
    }

    /**
     * Callbacks to the owner of the list container; onPause clears the registered listener.
     */
    public interface ListContainerListener {
        void onDetailsInfo(final View partialRoot, final String title, final String itemDescription);
        void onAdjustToolbarOverlay(final SharedFragment<?> fragment);
        void onScrollDown(final SharedFragment<?> fragment, final int distance);
        void onScrollUp(final SharedFragment<?> fragment, final int distance);
    }

    /**
     * Built at field initialisation, so it exists before any lifecycle callback that uses hope or
     * drop.
     */
    protected final Promise.Holder hopes = new Promise.Holder(Promise.Fragile.from(this));
}
