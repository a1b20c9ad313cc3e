/*
 * Snapshots every manager an ItvSession exposes so that a newer snapshot can later be merged into
 * an existing one. The constructor requires the core managers and the login data to be non-null,
 * while EPG, recommendations, recordings, VOD and AI chat may be null when that service is absent.
 * resync pushes each new manager into its older counterpart, refreshes or releases the STB
 * manager, and fails with ServicePackage.ChangeException when an optional service appears or
 * disappears.
 */
package com.vallenex.android;

import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.UsersDataManager;
import com.vallenex.android.backoffice.ai.AiChatManager;
import com.vallenex.android.backoffice.configurables.ConfigurationManager;
import com.vallenex.android.backoffice.recommendations.MXRecommendationManager;
import com.vallenex.android.backoffice.session.ServicePackage;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.backoffice.tv.EpgDataManager;
import com.vallenex.android.backoffice.vod.VodCategoriesManager;
import com.vallenex.android.backoffice.vod.VodStorefrontManager;
import com.vallenex.android.cachers.ImageCacher;
import com.vallenex.android.multiscreen.EasController;
import com.vallenex.android.multiscreen.StbManager;
import com.vallenex.android.ppv.Ppv;
import com.vallenex.android.remotescheduler.RecordingsDataManager_v3;
import com.vallenex.android.utils.Assert;

public class ManagerHolder
{
    public final ItvSession itvSession;
    public final ItvSession.LoginData loginData;

    public final VodCategoriesManager vodCategories;
    public final EpgDataManager epg;
    public final MXRecommendationManager recommendations;
    public final RecordingsDataManager_v3 recordings_v3;
    public final SearchDataManager search;
    public final SessionDataManager sessionData;
    public final ItvEdgeManager edge;
    public final ParentalControlManager parental;
    public final VodStorefrontManager vodStorefrontManager;
    public final ImageCacher imageCacher;
    public final PRMManager prmManager;
    public final UsersDataManager users;
    public final ConfigurationManager configManager;
    public final EasController easController;
    public final Ppv ppvController;
    public final AiChatManager aiChatManager;

    /**
     * Reads each manager from the session once; the fields are final, so they keep pointing at
     * these instances, and newer state reaches them through resync.
     */
    public ManagerHolder(ItvSession itvSession, ItvSession.LoginData loginData)
    {
        this.itvSession = itvSession;
        this.loginData = loginData;
        vodCategories = itvSession.getVodCategoriesManager();
        epg = itvSession.getEpg();
        recommendations = itvSession.getMxRecommendations();
        recordings_v3 = itvSession.getRecordings_v3();
        search = itvSession.getSearchManager();
        sessionData = itvSession.getSessionData();
        edge = itvSession.getEdgeManager();
        parental = itvSession.getParental();
        vodStorefrontManager = itvSession.getVodStorefrontManager();
        imageCacher = itvSession.getImageManager();
        prmManager = itvSession.getPRM();
        users = itvSession.getUsers();
        configManager = itvSession.getConfigurationsManager();
        easController = itvSession.getEasController();
        ppvController = itvSession.getPpvController();
        aiChatManager = itvSession.getAiChatManager();

        Assert.assertNotNull("search is null", search);
        Assert.assertNotNull("loginData is null", loginData);
        Assert.assertNotNull("sessionData is null", sessionData);
        Assert.assertNotNull("edge is null", edge);
        Assert.assertNotNull("parental is null", parental);
        Assert.assertNotNull("imageCacher is null", imageCacher);
        Assert.assertNotNull("prmManager is null", prmManager);
        Assert.assertNotNull("users is null", users);
        Assert.assertNotNull("configManager is null", configManager);
        Assert.assertNotNull("easController is null", easController);
        Assert.assertNotNull("ppvController is null", ppvController);
    }

    /**
     * The steps run in order and are not rolled back: if an optional service changed, the
     * exception leaves earlier managers already resynced and later ones untouched.
     */
    void resync(ManagerHolder newHolder) throws ServicePackage.ChangeException, ConfigurationManager.NavigationChangeException
    {
        edge.resync(newHolder.edge);
        users.resync(newHolder.users);
        sessionData.resync(newHolder.sessionData);
        configManager.resync(newHolder.configManager);

        // Captured before parental.resync runs so that the comparison sees the old manager's
        // state; the flag is passed to epg.resync further down.
        boolean isRatingsChanged = parental.isRatingsChanged(newHolder.parental);
        parental.resync(newHolder.parental);

        // Unlike the other managers, the PRM manager receives the whole new holder.
        prmManager.resync(newHolder);
        ppvController.resync(newHolder.ppvController);

        if (newHolder.edge.getSessionResult() != null) {  // STB Manager actions are allowed ONLY after successful login
            boolean stbInstantiated = StbManager.isInstantiated();
            // With resync-capable session data, the STB manager is refreshed if it exists, or
            // created and started with the edge keystore if it does not; without such data an
            // existing instance is released.
            if (newHolder.sessionData.hasResync()) {
                if (stbInstantiated) {
                    StbManager.resync();
                } else {
                    try {
                        // An InstantiationException is caught and dropped, and the resync carries
                        // on with the remaining services.
                        StbManager.instantiate(sessionData, edge);
                        StbManager.getInstance().start(itvSession.getContext(), R.raw.edgekeystore);
                    } catch (InstantiationException ie) {
                    }
                }
            } else {
                if (stbInstantiated) {
                    StbManager.release();
                }
            }
        }

        // Each optional service is resynced only when both holders have it; when both lack it, the
        // service is skipped without error.
        if (assertServiceAvailable(epg, newHolder.epg)) {
            epg.resync(newHolder.epg, isRatingsChanged);
        }

        if (assertServiceAvailable(recommendations, newHolder.recommendations)) {
            recommendations.resync(newHolder.recommendations);
        }

        if (assertServiceAvailable(recordings_v3, newHolder.recordings_v3)) {
            recordings_v3.resync(newHolder.recordings_v3);
        }

        if (assertServiceAvailable(vodCategories, newHolder.vodCategories)) {
            vodCategories.resync(newHolder.vodCategories);
        }

        if (assertServiceAvailable(vodStorefrontManager, newHolder.vodStorefrontManager)) {
            vodStorefrontManager.resync(newHolder.vodStorefrontManager);
        }

        if (assertServiceAvailable(aiChatManager, newHolder.aiChatManager)) {
            aiChatManager.resync(newHolder.aiChatManager);
        }
    }

    /**
     * Returns true when both services exist, false when neither does, and throws when exactly one
     * does. Example: an old EpgDataManager with a null replacement throws with the message Service
     * 'EpgDataManager' is changed.
     */
    private static boolean assertServiceAvailable(Object oldService, Object newService) throws ServicePackage.ChangeException
    {
        if (oldService != null && newService != null) {
            return true;
        }

        if (oldService != null || newService != null) {
            Object changedService = oldService != null ? oldService : newService;
            throw new ServicePackage.ChangeException("Service '" + changedService.getClass().getSimpleName() + "' is changed");
        }

        return false;
    }
}
