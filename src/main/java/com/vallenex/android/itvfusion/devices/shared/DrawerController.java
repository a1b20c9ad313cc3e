/*
 * Builds and runs the app's navigation drawer. The constructor inflates a base menu, adds one
 * checkable item per configured NavItem (its menu id is the hash of the NavItem id), and sets
 * which fixed items are visible from session flags. When offline, only the ids in
 * OFFLINE_ACTIVE_MENU_ITEM_IDS stay enabled. Selection comes from a touch or from the select*
 * helpers, which all pass through selectMenuItem into onNavigationItemSelected. That method either
 * hands the action to SharedMain or builds a fragment, saves the shown fragment's state under its
 * tag, restores any state saved for the new tag and presents the new fragment. A token of NavItem
 * ids lets callers detect a changed navigation config.
 */
package com.vallenex.android.itvfusion.devices.shared;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.collection.ArrayMap;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.backoffice.configurables.NavItem;
import com.vallenex.android.backoffice.configurables.NavigationPage;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.phones.fragments.RemoteControlFragment;
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;
import com.vallenex.android.itvfusion.devices.shared.fragments.LiveTvFragment;
import com.vallenex.android.itvfusion.devices.shared.fragments.NoResultsFragment;
import com.vallenex.android.itvfusion.devices.shared.fragments.SettingsFragment;
import com.vallenex.android.itvfusion.devices.shared.fragments.SharedFragment;
import com.vallenex.android.itvfusion.devices.shared.fragments.StripeFragment;
import com.vallenex.android.itvfusion.devices.shared.throwables.FragmentDetachedException;
import com.vallenex.android.itvfusion.devices.tablets.MainActivity;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.LoginUtils;
import com.vallenex.android.utils.SharedUtils;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.android.widget.TextDrawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DrawerController implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = DrawerController.class.getSimpleName();

    private final DrawerLayout  drawerLayout;
    private final NavigationView navigationView;

    private final View         headerView;
    private final SharedMain   sharedMain;
    /**
     * Set in initMenu and read by setParentalIconState, so initMenu must run before any icon
     * refresh.
     */
    private       MenuItem     parentalMenuItem;
    /**
     * Kept so companionDeviceUpdated can recompute visibility later without another menu lookup.
     */
    private       MenuItem     remoteControllerItem;
    private final ManagerHolder holder;
    private final View drawerContainer;

    private final Menu menu;
    /**
     * Read once in the constructor. Every config item's menu id is navItem.id.hashCode(), so every
     * lookup below hashes the same way.
     */
    private final List<NavItem> mNavItems;

    /**
     * Fragment states keyed by fragment tag, which is the string form of a menu item id.
     * restoreState removes an entry when it reads it, so each saved state is applied at most once.
     */
    private final ArrayMap<String, Fragment.SavedState> rootViewsStates = new ArrayMap<>();
    private Context mContext;
    /**
     * Updated only when a fragment is presented, so selectPrevious returns to the last page and
     * not to actions like settings, parental or link-outs.
     */
    private MenuItem mLastSelected;
    private MenuItem mPreviousSelected;
    private String menuToken;
    /**
     * Follows the connection state. While it is false, tapping the header avatar does nothing.
     */
    private boolean switchUserEnabled = true;


    // @formatter:off
    private final List<Integer> OFFLINE_ACTIVE_MENU_ITEM_IDS = new ArrayList<>(Arrays.asList(
            R.id.drawer_menu_parental,
            R.id.drawer_menu_settings,
            R.id.drawer_menu_debug_settings,
            R.id.drawer_menu_downloads)
    );
    // @formatter:on

    DrawerController(@NonNull DrawerLayout drawerLayout, @NonNull SharedMain sharedMain) {
        // The fields read by initHeader and initMenu (holder, menu, mNavItems, mContext) must all
        // be assigned before those calls below.
        this.drawerLayout = drawerLayout;
        this.drawerLayout.setScrimColor(sharedMain.getResources().getColor(R.color.drawer_scrim_color));

        navigationView = drawerLayout.findViewById(R.id.drawer_navigation_view);
        // Cleared first so inflating drawer_menu never stacks on top of items already in the view.
        navigationView.getMenu().clear();
        sharedMain.getMenuInflater().inflate(R.menu.drawer_menu, navigationView.getMenu());

        navigationView.setNavigationItemSelectedListener(this);
        // Null tint keeps the colour state list that each TextDrawable icon carries, instead of a
        // single tint from the view.
        navigationView.setItemIconTintList(null);
        drawerContainer = drawerLayout.findViewById(R.id.drawer_container);
        headerView = drawerLayout.findViewById(R.id.drawer_header_layout);

        this.sharedMain = sharedMain;

        ItvSession itvSession = ItvSession.getInstance();
        holder = new ManagerHolder(itvSession, itvSession.getSavedLoginData());
        menu = navigationView.getMenu();
        mNavItems = holder.configManager.getNavigation();
        mContext = drawerLayout.getContext();

        // Drawer background gradient
        View drawerContainerView = drawerLayout.findViewById(R.id.drawer_container);
        drawerContainerView.setBackground(UIUtils.createVerticalGradient(drawerLayout.getContext(),
                                                                         R.color.black,
                                                                         "custom_background_solid_color",
                                                                         "nav_gradient_top",
                                                                         "nav_gradient_middle",
                                                                         "nav_gradient_bottom"));

        initHeader(itvSession);
        initMenu(itvSession);

        // Runs after initMenu so the config and fallback items it added also get an enabled state
        // that matches current connectivity.
        onConnectionChanged(SharedUtils.isConnectedOrConnectingToInternet(mContext));

        if (!sharedMain.isTablet) {
            // On phones the drawer leaves a 56dp strip. For example, if 56dp is 168px on a
            // 1080px-wide screen, the drawer becomes 912px wide.
            int currentDrawerWidth = LayoutUtils.getScreenWidth() - LayoutUtils.dpToPixels(56);
            drawerContainer.getLayoutParams().width = currentDrawerWidth;
            drawerContainer.requestLayout();
        }
    }

    private void initHeader(ItvSession itvSession) {

        ImageView userIv = headerView.findViewById(R.id.drawer_header_user_iv);
        ImageView logoIv = headerView.findViewById(R.id.drawer_header_logo_iv);

        // Swap to user menu
        userIv.setOnClickListener(v -> {
            // A signed-in user gets the user switcher, and an anonymous session gets the welcome
            // or anonymous login. Neither branch runs while offline, and the drawer stays open.
            if (switchUserEnabled && !holder.sessionData.isAnonymousLogin()) {
                sharedMain.switchUsers();
                drawerLayout.closeDrawer(Gravity.START);
            } else if (switchUserEnabled) {
                sharedMain.showWelcomePageOrAnonymousLogin();
                drawerLayout.closeDrawer(Gravity.START);
            }
        });

        UserAccountObject currentAccount = itvSession.getUsers().getCurrentAccount(holder.sessionData.getAccountId());
        int currentAvatarResId;

        if (currentAccount != null) {
            String urlUserAvatar     = currentAccount.getUrlUserAvatar();

            // Falls back to avatar_00 when the account is missing, has no avatar URL, has a URL
            // that is not in LoginUtils.AVATARS, or the session is anonymous.
            if ((urlUserAvatar == null) || !LoginUtils.AVATARS.containsKey(urlUserAvatar)) {
                currentAvatarResId = R.drawable.log_in_avatar_00;
            } else {
                currentAvatarResId = holder.sessionData.isAnonymousLogin() ? R.drawable.log_in_avatar_00 : LoginUtils.AVATARS.get(urlUserAvatar);
            }

        } else {
            currentAvatarResId = R.drawable.log_in_avatar_00;
        }

        userIv.setImageResource(currentAvatarResId);

        logoIv.setImageResource(R.drawable.logo_itvfusion);
    }

    // Let's build the menu dynamically
    private void initMenu(ItvSession itvSession) {

        MenuItem      menuItemDownloads = null;
        MenuItem parentalItem;
        MenuItem remoteControllerItem;

        NavItem navItem;
        for (int i = 0; i < mNavItems.size(); i++) {
            navItem = mNavItems.get(i);
            // Order index i keeps the config order in the menu. The id hash is what the default
            // branch of onNavigationItemSelected and all findItem lookups match against.
            MenuItem menuItem = menu.add(R.id.drawer_menu_group_primary_actions, navItem.id.hashCode(), i, navItem.getTitle());
            menuItem.setCheckable(true);
            menuItem.setIcon(new TextDrawable(mContext, String.valueOf(navItem.svgId), AppCompatResources.getColorStateList(mContext, R.color.drawer_color_selector)));

            if (navItem.contentType == Stripe.ContentType.DOWNLOADS) {
                menuItemDownloads = menuItem;
                // A configured downloads item has a hashed id, so it is added to the offline list
                // here to stay usable without a connection.
                OFFLINE_ACTIVE_MENU_ITEM_IDS.add(navItem.id.hashCode());
            }
        }

        if (menuItemDownloads == null) {
            // Fallback downloads entry placed after all config items. Its fixed id is already in
            // the offline list.
            menuItemDownloads = menu.add(R.id.drawer_menu_group_primary_actions, R.id.drawer_menu_downloads, mNavItems.size(), R.string.default_ui_lbl_nav_item_name_downloads);
            setIcon(menuItemDownloads, R.string.downloads_icon);
            menuItemDownloads.setCheckable(true);
        }

        final boolean hasMultiScreen = holder.sessionData.hasMultiScreen();

        remoteControllerItem = menu.findItem(R.id.drawer_menu_remote_controller);
        setIcon(remoteControllerItem, R.string.remote_controller_icon);
        // Shown only when multiscreen, soft remote and a remote-controlled companion are all
        // present. companionDeviceUpdated re-applies the same test.
        remoteControllerItem.setVisible(hasMultiScreen && holder.sessionData.hasSoftRemote() && sharedMain.hasRemoteControlledCompanion());
        this.remoteControllerItem = remoteControllerItem;

        MenuItem itemChromeCastMse = menu.findItem(R.id.drawer_menu_switch_mse_cast);
        initSwitchCastMse(itemChromeCastMse);

        parentalItem = menu.findItem(R.id.drawer_menu_parental);

        // This only hides the item. Any of the three conditions is enough to hide it.
        if (holder.sessionData.getParentalUnlockString() == null || holder.parental.isDisabled() || holder.sessionData.isAnonymousLogin()) {
            parentalItem.setVisible(false);
        }

        parentalMenuItem = parentalItem;
        setParentalIconState();

        MenuItem menuItemManageAccount = menu.findItem(R.id.drawer_menu_manage_account);
        setIcon(menuItemManageAccount, R.string.manage_account_icon);
        // Link-out items are shown only when their URL string resource is non-empty.
        menuItemManageAccount.setVisible(!TextUtils.isEmpty(sharedMain.getString(R.string.url_manage_account)));

        MenuItem manageDevices = menu.findItem(R.id.drawer_menu_manage_devices);
        setIcon(manageDevices, R.string.manage_devices_icon);
        manageDevices.setVisible(!TextUtils.isEmpty(sharedMain.getString(R.string.url_manage_devices_drawer)));

        MenuItem settings = menu.findItem(R.id.drawer_menu_settings);
        setIcon(settings, R.string.settings_icon);

        for (int i = 0; i < mNavItems.size(); i++) {
            // Settings is removed when any config item already provides settings, or in an
            // anonymous session. Later lookups of drawer_menu_settings then return null.
            if (mNavItems.get(i).contentType == Stripe.ContentType.SETTINGS || holder.sessionData.isAnonymousLogin()) {
                menu.removeItem(R.id.drawer_menu_settings);
            }
        }

        MenuItem menuItemManageAccountPlaceHolder = menu.findItem(R.id.drawer_menu_manage_account_placeholder);
        setIcon(menuItemManageAccountPlaceHolder, R.string.manage_account_placeholder_icon);
        menuItemManageAccountPlaceHolder.setVisible(!TextUtils.isEmpty(sharedMain.getString(R.string.url_manage_account_placeholder)));

        // The session's downloads flag decides visibility for whichever downloads item was chosen
        // above.
        menuItemDownloads.setVisible(ItvSession.getInstance().isDownloadsEnabled());
        settings.setVisible(SettingsFragment.isEnabled(itvSession));

        if (itvSession.getSessionData().isAnonymousLogin()) {
            // Menu.CATEGORY_SECONDARY as the order sorts this sign-in entry after the primary
            // items.
            menu.add(0, R.id.drawer_menu_sign_in_anonymous, Menu.CATEGORY_SECONDARY, mContext.getString(R.string.anlogin_btn_sign_in))
                    .setIcon(R.drawable.ic_power_on_sign_in_anonymous);
        }

        // Token built from the list the menu was built from, so isNavigationMenuChanged compares a
        // new config against exactly this menu.
        menuToken = createMenuToken(mNavItems);
    }

    private String createMenuToken(List<NavItem> mNavItems) {
        // Ids joined with a trailing "#". For example, ids "home" and "epg" give "home#epg#", and
        // an empty list gives "".
        StringBuffer token = new StringBuffer();
        for (NavItem item : mNavItems) {
            token.append(item.id).append("#");
        }
        return token.toString();
    }

    // Set icon
    private void setIcon(@NonNull MenuItem menuItem, int svgId) {
        // svgId names a string resource whose text TextDrawable renders as the icon, using the
        // drawer selector colours for checked and enabled states.
        menuItem.setIcon(new TextDrawable(mContext, mContext.getString(svgId), AppCompatResources.getColorStateList(mContext, R.color.drawer_color_selector)));
    }

    public void onConnectionChanged(boolean isConnected) {
        switchUserEnabled = isConnected;
        // Public entry for connectivity changes. It updates both the avatar switch and item
        // enablement.
        updateMenuItemsOnConnectionChange(isConnected);
    }

    private void updateMenuItemsOnConnectionChange(boolean connectionState) {

        MenuItem item;
        // Walks only the top-level items. Offline, an item stays enabled only if its id is in the
        // offline list. Online, every item is enabled again.
        for (int i = 0; i < menu.size(); i++) {
            item = menu.getItem(i);

            if (!connectionState) {

                if (OFFLINE_ACTIVE_MENU_ITEM_IDS.contains(item.getItemId())) {
                    item.setEnabled(true);
                } else {
                    item.setEnabled(false);
                }

            } else {
                item.setEnabled(true);
            }
        }
    }

    private void initSwitchCastMse(MenuItem menuItem) {
        // Shown only when both cast and MSE exist. Icon and title name the mode to switch to: MSE
        // while cast integration is on, otherwise Chromecast.
        menuItem.setVisible(holder.sessionData.hasBothCastAndMse());
        setIcon(menuItem, holder.sessionData.hasCastIntegration() ? R.string.multiscreen_icon : R.string.chromecast_icon);
        menuItem.setTitle( holder.sessionData.hasCastIntegration() ? R.string.mse_lbl_enable_mse : R.string.chromecast_lbl_enable_chromecast);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

        // Only branches that set currentFragment present a page and move the selection history.
        // All others hand off to SharedMain and just close the drawer.
        SharedFragment        currentFragment = null;
        // Animations stay -1 except for the phone remote control, which slides in from the bottom.
        int fragmentEnterAnim = -1;
        int fragmentExitAnim  = -1;
        CharSequence          title           = null;
        String                subtitle        = null;
        boolean               analyticsNavigationEnabled = false;

        switch (menuItem.getItemId()) {
            case R.id.drawer_menu_remote_controller:

                // Tablets show the remote inside MainActivity. Phones present it as a fragment for
                // the companion device.
                if (sharedMain.isTablet) {
                    ((MainActivity)sharedMain).showRemoteController();
                } else {
                    fragmentExitAnim = R.anim.fragment_exit_to_bottom;
                    fragmentEnterAnim = R.anim.fragment_enter_from_bottom;
                    currentFragment = SharedFragment.newInstance(RemoteControlFragment.class, sharedMain.getCompanionDevice());
                }
                break;
            case R.id.drawer_menu_settings:
                sharedMain.showSettings();
                break;
            case R.id.drawer_menu_manage_account:
            case R.id.drawer_menu_manage_devices:
            case R.id.drawer_menu_manage_account_placeholder:
                sharedMain.linkOut(menuItem);
                break;
            case R.id.drawer_menu_switch_mse_cast:
                sharedMain.attemptToSwitchCastMse();
                break;
            case R.id.drawer_menu_parental:
                // The item toggles: a locked state asks for the unlock dialog, and an unlocked
                // state locks again.
                if (holder.parental.isLocked()) {
                    sharedMain.showUnlockDialog();
                } else {
                    sharedMain.lockParental();
                }
                break;
            case R.id.drawer_menu_other:
                List<Object> menuTag = new ArrayList<>();
                menuTag.add(ItvSession.getInstance().getSessionData().getAppsRoot());
                List<Stripe> stripes = Stripe.buildStripes(sharedMain, menuTag, false, false, 20, false);
                currentFragment = StripeFragment.newInstance(ItvFragmentType.VOD_STOREFRONT, stripes, true);
                break;

            case R.id.drawer_menu_downloads:
                sharedMain.showDownloads(menuItem.getTitle().toString(), menuItem.getItemId());
                break;

            case R.id.drawer_menu_debug_settings:
                sharedMain.showDebugSettings();
                break;

            case R.id.drawer_menu_sign_in_anonymous:
                sharedMain.showWelcomePageOrAnonymousLogin();
                break;

            default:
                // Matches the menu id against each NavItem's id hash. Home gets the
                // "ACTIONBAR_NO_TITLE" title, and the EPG branch replaces the subtitle with "EPG".
                for (NavItem navItem : mNavItems) {
                    if (navItem.id.hashCode() == menuItem.getItemId()) {
                        subtitle = (navItem.isHome) ? "ACTIONBAR_NO_TITLE" : navItem.getTitle();
                        title = subtitle;
                        if (navItem.contentType == Stripe.ContentType.EPG) {
                            currentFragment = SharedFragment.newInstance(LiveTvFragment.class, holder.epg.getRoot());
                            subtitle = "EPG";
                        } else if ((navItem.contentType == Stripe.ContentType.RECORDINGS) && (navItem.getPage() == null)) { //if iTV Fusion recordings fragment
                            invalidateRecordingCache();
                            List<Stripe> recordingStripes = Stripe.buildStripes(mContext, holder.recordings_v3.getCategoriesList(), true, true, 20, true);
                            currentFragment = StripeFragment.newInstance(ItvFragmentType.RECORDINGS, recordingStripes, true);
                        } else if (navItem.isGOP) {
                            // A GOP item builds its fragment from the first stripe of its page.
                            currentFragment = sharedMain.makeGOPFragment(navItem.getPage().getStripes().get(0));
                        } else if (navItem.contentType == Stripe.ContentType.CUSTOM_APP) {
                            sharedMain.launchCustomApplication(navItem.appId);
                        } else if (navItem.contentType == Stripe.ContentType.SETTINGS) {
                            sharedMain.showSettings();
                        } else if (navItem.contentType == Stripe.ContentType.DOWNLOADS) {
                            sharedMain.showDownloads(navItem.getTitle(), menuItem.getItemId());
                        } else if ((navItem.contentType == Stripe.ContentType.PLAYBACK_CONTROL) || (navItem.contentType == Stripe.ContentType.CONTENT_DETAILS)) {
                            // No fragment is built here. The first asset of the first stripe is
                            // opened asynchronously through handleMenuRowClick, and nothing
                            // happens when the page has no stripes.
                            if ((navItem.getPage() != null) && (navItem.getPage().getStripes() != null) && (navItem.getPage().getStripes().size() > 0)) {
                                handleMenuRowClick(navItem.getPage().getStripes().get(0), String.valueOf(menuItem.getItemId()));
                            }
                        } else {
                            // Remaining items map to RECOMMENDATIONS for home, RECORDINGS for a
                            // recordings item that has a page, and VOD_STOREFRONT otherwise.
                            currentFragment = StripeFragment.newInstance(
                                    (navItem.isHome) ? ItvFragmentType.RECOMMENDATIONS :
                                            (navItem.contentType == Stripe.ContentType.RECORDINGS) ? ItvFragmentType.RECORDINGS : ItvFragmentType.VOD_STOREFRONT,
                                    navItem.getPage().getStripes(), true);
                        }

                        // Leaves only the NavItem loop. The first matching item wins.
                        break;
                    }
                }
                // Only navigation items report tab entry to analytics
                analyticsNavigationEnabled = currentFragment != null;
                break;
        }

        if (currentFragment != null) {
            // The old current item becomes the previous one only when a page is actually
            // presented.
            mPreviousSelected = mLastSelected;
            mLastSelected = menuItem;

            // Items without a NavItem title, such as the remote control, take their menu title.
            if (TextUtils.isEmpty(title)) {
                title = menuItem.getTitle();
            }

            // The subtitle defaults to the title text. For example, the live TV item gets its own
            // title with subtitle "EPG".
            currentFragment.setActionBarTitle(title, subtitle != null ? subtitle : title.toString());
            ItvFragmentType type = currentFragment.getType();

            currentFragment.setAnalyticsNavigationEnabled(analyticsNavigationEnabled);
            if (analyticsNavigationEnabled) {
                sharedMain.getAnalyticsListener().onTabEnter(type.ordinal());
            }

            // Saving the state of the FRAGMENT
            saveCurrentFragmentState();
            // Save runs before restore. When the same item is selected again, its fragment's state
            // is stored under this tag and handed straight to the new instance, so the page
            // reopens where it was.
            String tag = String.valueOf(menuItem.getItemId());           // To make it unique per DRAWER MENU item clicked
            restoreState(currentFragment, tag);
            sharedMain.presentFragment(currentFragment, tag, fragmentEnterAnim, fragmentExitAnim);
        }

        // The drawer closes for every item, whether it was handled or not. Returning true marks
        // the item as the selected one.
        drawerLayout.closeDrawer(Gravity.START);

        return true;
    }

    private void handleMenuRowClick(Stripe selectedStripe, String fragmentTag) {
        ItvLog.d(TAG, "handleMenuRowClick, stripe=" + selectedStripe);
        // Loads the stripe's first page. A non-empty result opens its first asset. An empty or
        // null result shows NoResultsFragment with a null tag, which isLandingPageShown counts as
        // a non-drawer page. Errors are only logged.
        selectedStripe.getPagingPromise().subscribe(new Promise.UICallback<List<?>>(sharedMain) {
            @Override
            protected void onArrival(List<?> value) {
                ItvLog.d(TAG, "handleMenuRowClick, onArrival() value=" + value);
                if ((value != null) && (value.size() > 0)) {
                    sharedMain.onAssetClick(value.get(0), null, selectedStripe, null);
                } else {
                    Fragment f = NoResultsFragment.newInstance();
                    sharedMain.presentFragment(f, null);
                }
            }

            @Override
            protected void onError(Exception ex) {
                ItvLog.d(TAG, "handleMenuRowClick, onError() cause", ex);
            }
        });
    }

    private void invalidateRecordingCache() {
        // The recordings manager may be absent, in which case there is nothing to invalidate.
        if (holder.recordings_v3 != null) {
            holder.recordings_v3.invalidateCache();
        }
    }

    void companionDeviceUpdated() {
        // Same visibility test as initMenu, re-run when the companion device changes.
        remoteControllerItem.setVisible(holder.sessionData.hasMultiScreen() && holder.sessionData.hasSoftRemote() && sharedMain.hasRemoteControlledCompanion());
    }

    // Select SETTINGS item in drawer
    public boolean selectSettingsNavItem() {
        // Returns false when initMenu removed the settings item, because findItem then yields
        // null.
        MenuItem settingsMenuItem = menu.findItem(R.id.drawer_menu_settings);
        return selectMenuItem(settingsMenuItem);
    }

    private boolean selectNavItem(NavItem navItem) {
        MenuItem menuItem = navigationView.getMenu().findItem(navItem.id.hashCode());
        return selectMenuItem(menuItem);
    }

    /**
     * Checks the item and then runs the same handler as a touch. The result is the handler's
     * return value, or false for a null item.
     */
    private boolean selectMenuItem(MenuItem menuItem) {
        if (menuItem != null) {
            menuItem.setChecked(true);

            return onNavigationItemSelected(menuItem);
        }
        return false;
    }

    public void selectPrevious() {
        // Does nothing until two pages have been presented, because only then is a previous page
        // recorded.
        if(mPreviousSelected != null) {
            selectMenuItem(mPreviousSelected);
        }
    }

    /**
     * Selects only the first EPG item, and does nothing when there is none.
     */
    void selectEpgPage(){
        for (NavItem navItem : mNavItems) {
            if (navItem.contentType == Stripe.ContentType.EPG) {
                MenuItem menuItem = menu.findItem(navItem.id.hashCode());
                selectMenuItem(menuItem);
                break;
            }
        }
    }

    boolean selectLandingPage(boolean forceLanding, boolean isForDownloads, String linkUrl) {
        // forceLanding true always gives the landing page. With forceLanding false, the downloads
        // flag picks downloads, otherwise the landing page.
        return forceLanding ? selectLandingPage(linkUrl) : (isForDownloads ? selectDownloads() : selectLandingPage(linkUrl));
    }

    boolean selectDownloads() {
        // Prefers a configured downloads item and falls back to the fixed one. The fixed one is
        // selected even if it is hidden.
        boolean result = selectItemByContentType(Stripe.ContentType.DOWNLOADS);
        if (!result) {
            MenuItem menuItem = navigationView.getMenu().findItem(R.id.drawer_menu_downloads);
            result = selectMenuItem(menuItem);
        }
        return result;
    }

    public boolean selectLandingPage() {
        return selectLandingPage(null);
    }

    public boolean selectLandingPage(String data) {
        MenuItem menuItem = null;

        if (data != null) {
            data = data.replaceAll(".*://", "");
            switch (data) {
                case "content/livetv":
                    // getHeaderId returns a long, and it is cast to match the int hash ids given
                    // to config items.
                    menuItem = menu.findItem((int) SharedUtils.getHeaderId(holder, false, false, Stripe.ContentType.EPG));
                    break;
                case "content/recordings":
                    menuItem = menu.findItem((int) SharedUtils.getHeaderId(holder, false, false, Stripe.ContentType.RECORDINGS));
                    break;
                case "content/vod":
                    menuItem = menu.findItem((int) SharedUtils.getHeaderId(holder, false, true, Stripe.ContentType.VOD));
                    break;
                case "content/home":
                    menuItem = menu.findItem((int) SharedUtils.getHeaderId(holder, true, false, Stripe.ContentType.UNKNOWN));
                    break;
                case "content/settings":
                    menuItem = menu.findItem((int) SharedUtils.getHeaderId(holder, false, false, Stripe.ContentType.SETTINGS));
                    break;
                default:
                    ItvLog.w(TAG, "Can't handle intent data: " + data);
                    break;
            }
        }

        // An unknown link, a missing matching item, or no link at all falls back to the landing
        // page.
        if (menuItem == null) {
            menuItem = findLandingPage();
        }

        // Computed before selecting, because selectMenuItem checks the item. It is true only when
        // the chosen item was not already checked.
        boolean changed = (menuItem != null) && !menuItem.isChecked();
        selectMenuItem(menuItem);

        return changed;
    }

    /**
     * Whether Back leaves from the page shown: the landing page or a page that is not a drawer page
     * (presented without its item's tag).
     */
    boolean isLandingPageShown() {
        // Drawer pages carry their menu item id as their tag, so comparing with the landing item's
        // id identifies the landing page.
        final Fragment page = sharedMain.getSupportFragmentManager().findFragmentById(R.id.main_fragment_holder);
        final MenuItem landing = findLandingPage();
        return page == null || page.getTag() == null
                || (landing != null && page.getTag().equals(String.valueOf(landing.getItemId())));
    }

    /**
     * Only the first home item is considered, and it is dropped if disabled. Otherwise the first
     * visible, checkable, enabled item in menu order is used. For example, offline with home
     * disabled, this can land on downloads.
     */
    private MenuItem findLandingPage() {
        MenuItem menuItem = null;
        for (NavItem navItem : mNavItems) {
            if (navItem.isHome) {
                menuItem = menu.findItem(navItem.id.hashCode());
                if(menuItem != null) {
                    if(!menuItem.isEnabled()) {
                        menuItem = null;
                    }
                }
                break;
            }
        }

        if(menuItem == null) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem candidate = menu.getItem(i);
                if(candidate.isVisible() && candidate.isCheckable() && candidate.isEnabled()) {
                    menuItem = candidate;
                    break;
                }
            }
        }
        return menuItem;
    }

    boolean selectPage(String pageId) {
        // Returns true once a page id matches, whether or not the selection succeeded. Items
        // without a page are skipped.
        for (NavItem navItem : mNavItems) {
            final NavigationPage page = navItem.getPage();
            if (page != null && page.id.equals(pageId)) {
                selectNavItem(navItem);
                return true;
            }
        }
        return false;
    }

    public boolean selectItemByContentType(Stripe.ContentType contentType) {
        // Only the first item of the given type is selected, and its result is returned.
        for (NavItem navItem : mNavItems) {
            if (navItem.contentType == contentType) {
                return selectNavItem(navItem);
            }
        }
        return false;
    }

    public void selectVodNavItem() {
        NavItem navVod = NavItem.getByContentType(mNavItems, false, true, Stripe.ContentType.UNKNOWN);
        // Does nothing when no matching item exists.
        if(navVod != null) {
            selectNavItem(navVod);
        }
    }

    /**
     * The label names the action a tap performs: while locked it shows the unlock title and icon.
     * Hidden items are left as they are.
     */
    void setParentalIconState() {
        if (parentalMenuItem.isVisible()) {
            int iconResId = holder.parental.isLocked() ? R.string.parental_locked_icon : R.string.parental_unlocked_icon;
            int titleResId = holder.parental.isLocked() ? R.string.parental_btn_nav_item_unlock : R.string.parental_btn_nav_item_lock;
            setIcon(parentalMenuItem, iconResId);
            parentalMenuItem.setTitle(titleResId);
        }
    }

    private void saveCurrentFragmentState() {

        Fragment currentFragment;
        // A detached current fragment is treated like having no fragment, so nothing is saved.
        try {
            currentFragment = sharedMain.getCurrentFragment();
        } catch (FragmentDetachedException e) {
            currentFragment = null;
        }

        // State is saved only for a fragment that is added and has a view. The key is the
        // fragment's own tag.
        if ((currentFragment != null) && (currentFragment.getView() != null) && currentFragment.isAdded()) {
            Fragment.SavedState stateFragment = sharedMain.getSupportFragmentManager().saveFragmentInstanceState(currentFragment);
            rootViewsStates.put(currentFragment.getTag(), stateFragment);
        }
    }

    private void restoreState(@NonNull SharedFragment fragment, String tag) {

        // Removing the entry means a later selection of the same tag starts fresh unless state is
        // saved again. A missing entry passes null as the state.
        Fragment.SavedState state = rootViewsStates.get(tag);
        rootViewsStates.remove(tag);

        // Initial saved state can only be set before the fragment is added, so an added fragment
        // keeps its current state.
        if (!fragment.isAdded()) {
            fragment.setInitialSavedState(state);
        }
    }

    public boolean isRoot(Object obj) {
        // True when obj equals the first stripe of the page of any GOP item.
        for (NavItem navItem : mNavItems) {
            if (navItem.isGOP && (navItem.getPage() != null)) {
                if (navItem.getPage().getStripes().get(0).equals(obj)) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isNavigationMenuChanged(List<NavItem> navItems) {
        // Any added, removed or reordered NavItem id changes the token. For example, "a#b#" versus
        // "b#a#" reports a change.
        return !TextUtils.equals(menuToken, createMenuToken(navItems));
    }

}
