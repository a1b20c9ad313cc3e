/*
 * Decides, after an account resync, whether navigation must be reloaded and how the user sees it.
 * The shared instance takes a comparison snapshot from setResyncCompareData.
 * onResyncAccountReceived skips the work when the session still matches that snapshot. Otherwise
 * it runs a promise that compares the nav panel id and the services fingerprint. It then confirms
 * with the user, updates at once, updates silently or defers while playback runs. updateNow
 * re-initialises navigation and refreshes the UI. The flags isUpdateActive, mShowUpdateMessage and
 * isPendingNavPanelUpdate carry state between calls, and setting the trigger to NONE clears all
 * three.
 */
package com.vallenex.android

import android.app.Activity
import android.text.TextUtils
import android.widget.Toast
import com.vallenex.android.backoffice.CustomerResult
import com.vallenex.android.backoffice.UserAccountObject
import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.async.Promise
import com.vallenex.android.utils.async.SuspendCallable
import java.lang.ref.WeakReference
import kotlin.jvm.JvmStatic
import org.json.JSONObject

class UxByService {
    companion object {
        const val TAG = "UxByService"
        private var instance: UxByService? = null
        @JvmStatic
        fun getInstance(): UxByService {
            if (instance == null) {
                instance = UxByService()
            }
            return instance!!
        }
    }

    /**
     * Only NONE has a side effect: it clears the busy, pending and message flags, which ends the
     * current update cycle.
     */
    var uiUpdateTrigger: UxByServiceTrigger = UxByServiceTrigger.UX_BY_SERVICE_TRIGGER_NONE
        set(value) {
            ItvLog.d(TAG, "setUiUpdateTrigger(): %s", value)
            field = value
            if (value == UxByServiceTrigger.UX_BY_SERVICE_TRIGGER_NONE) {
                isUpdateActive = false
                isPendingNavPanelUpdate = false
                mShowUpdateMessage = false
            }
        }

    /**
     * Holds milliseconds since the epoch and stays 0 until trackUsersEditTs is first called.
     */
    private var lastUsersEditTs = 0L
    /**
     * The next onResyncAccountReceived reads this snapshot and clears it, in both the skip path
     * and the update path.
     */
    private var resyncCompareAccounts: List<UserAccountObject>? = null
    private var resyncCustomerResult: CustomerResult? = null
    /**
     * Rejects overlapping onResyncAccountReceived calls until a skip, a deferral, a silent update
     * or a reset to NONE clears it.
     */
    private var isUpdateActive = false
    private var navPanelConfig: Promise<Void>? = null
    private var dataCallback: Promise.UICallback<Void>? = null
    /**
     * Combined with OR on each resync, so once true it stays true until the trigger is reset to
     * NONE.
     */
    private var mShowUpdateMessage = false
    var isPendingNavPanelUpdate = false
        private set
    /**
     * Held weakly, so this singleton does not keep the screen reachable, and context reads null
     * once the screen is collected.
     */
    private var mResyncContext: WeakReference<ResyncContext>? = null
    /**
     * A null or empty value means there is no baseline, so the first comparison never counts as a
     * services change.
     */
    private var mServicesFingerprint: String? = null

    interface ResyncContext {
        fun isPlaybackActive(): Boolean
        fun refreshUi(displayToast: Boolean)
        fun showToast(msg: Int, duration: Int)
        fun selectOkayBeforeUpdate()
    }

    private fun setContext(context: ResyncContext) {
        mResyncContext = WeakReference(context)
    }

    private val context: ResyncContext?
        get() = mResyncContext?.get()

    fun setServicesFingerprint(newFingerprint: String?) {
        mServicesFingerprint = newFingerprint
    }

    fun onResyncAccountReceived(resyncContext: ResyncContext) {
        // The context is stored before the busy check, so even an ignored call changes the target
        // that later updateNow calls use.
        setContext(resyncContext)
        if (isUpdateActive) {
            ItvLog.d(TAG, "onResyncAccountReceived is ignored since previous request is being processed")
            return
        }
        ItvLog.d(TAG, "onResyncAccountReceived being processed")
        isUpdateActive = true
        val session = ItvSession.getInstance()
        val resyncCompareAccounts = resyncCompareAccounts
        val resyncCustomerResult = resyncCustomerResult
        if (resyncCompareAccounts != null && resyncCustomerResult != null && session.sessionData != null) {
            // This is list equality, element by element in order, using each account's equals.
            val accountsSame = resyncCompareAccounts == session.users.accounts
            val customerResultSame = resyncCustomerResult == session.sessionData!!.customerResult
            ItvLog.d(TAG, "onResyncAccountReceived accountsSame=$accountsSame, customerResultSame=$customerResultSame")
            if (accountsSame && customerResultSame) {
                ItvLog.d(TAG, "onResyncAccountReceived skip update, accounts and customerResult are same!")
                // Clearing the busy flag 50 ms later keeps repeat resyncs inside that window
                // ignored.
                ItvFusionApp.mHandler.postDelayed({isUpdateActive = false}, 50)
                this.resyncCompareAccounts = null
                this.resyncCustomerResult = null
                return
            }
        }
        this.resyncCompareAccounts = null
        this.resyncCustomerResult = null
        navPanelConfig = ItvSession.getInstance().makePromise("promiseNavPanelConfiguration", SuspendCallable.create {
            // A missing manager ends the promise early, and the callback then acts on the message
            // flag left by earlier resyncs.
            val configurationsManager = ItvSession.getInstance().configurationsManager ?: return@create Promise.VOID
            val edgeManager = ItvSession.getInstance().edgeManager ?: return@create Promise.VOID
            val sessionDataManager = ItvSession.getInstance().sessionData ?: return@create Promise.VOID
            val activeNavId: String = configurationsManager.activeNavPanelId
            val activeNavPanelName: String = configurationsManager.activeNavPanelName
            val configurableNavigationJSON = edgeManager.getConfigurableNavigation()
            val jsonObjectNavPanel = configurableNavigationJSON.getJSONObject("navPanel")
            val newNavPanelId = jsonObjectNavPanel.getString("id")
            val newNavPanelName = jsonObjectNavPanel.getString("name")
            val newFingerprint = sessionDataManager.getServicesFingerprint()
            // With a stored "a" and a new "b" this is true, but with nothing stored it is false
            // whatever the new value is.
            val changedServices = !TextUtils.isEmpty(mServicesFingerprint) && !TextUtils.equals(newFingerprint, mServicesFingerprint)
            // On mobile devices the message flag is always forced to true.
            mShowUpdateMessage = (mShowUpdateMessage || activeNavId != newNavPanelId || changedServices) || ItvSession.getInstance().isMobileDevice
            ItvLog.d(TAG, "onResyncAccountReceived-navPanelConfig (showUpdateMessage : %s) (activeNavId : %s)  (activeNavPanelName : %s) (newNavPanelId : %s) (newNavPanelName : %s) (changedServices : %s) (mServicesFingerprint : %s) (newFingerprint : %s)", mShowUpdateMessage, activeNavId, activeNavPanelName, newNavPanelId, newNavPanelName, changedServices, mServicesFingerprint, newFingerprint)
            setServicesFingerprint(newFingerprint)
            Promise.VOID
        })
        // The cast requires the resync context to be an Activity.
        dataCallback = object : Promise.UICallback<Void>(resyncContext as Activity) {
            override fun onArrival(value: Void?) {
                if (mShowUpdateMessage) {
                    ItvLog.d(TAG, "onResyncAccountReceived-navPanelConfig mShowUpdateMessage")
                    if (!resyncContext.isPlaybackActive()) {
                        ItvLog.d(TAG, "onResyncAccountReceived-navPanelConfig NOT isPlaybackActive")
                        // The resync trigger asks the user to confirm first, while other triggers
                        // update at once with a toast. In both cases isUpdateActive stays set.
                        if (uiUpdateTrigger == UxByServiceTrigger.UX_BY_SERVICE_TRIGGER_RESYNC) {
                            this@UxByService.context!!.selectOkayBeforeUpdate()
                        } else {
                            updateNow(true)
                        }
                        isPendingNavPanelUpdate = false
                    } else {
                        ItvLog.d(TAG, "onResyncAccountReceived-navPanelConfig Pending Nav Panel update")
                        // The update is deferred while playback is active, and the busy flag is
                        // released so a later resync can check again.
                        isPendingNavPanelUpdate = true
                        isUpdateActive = false
                    }
                } else {
                    ItvLog.d(TAG, "onResyncAccountReceived-navPanelConfig NOT mShowUpdateMessage")
                    isPendingNavPanelUpdate = false
                    isUpdateActive = false
                    // No change needs announcing, so the UI refreshes without a toast.
                    updateNow(false)
                    ItvSession.getInstance().setEnableConfigCollection(true)
                }
            }

            override fun onError(e: Exception) {
                // Setting the trigger to NONE also clears the busy, pending and message flags
                // through its setter.
                ItvSession.getInstance().setEnableConfigCollection(true)
                uiUpdateTrigger = UxByServiceTrigger.UX_BY_SERVICE_TRIGGER_NONE
            }
        }
        navPanelConfig!!.subscribe(dataCallback!!)
    }

    /**
     * Does nothing once the context is gone. Otherwise it replaces navPanelConfig and dataCallback
     * with a promise that re-initialises navigation and then refreshes the UI.
     */
    fun updateNow(displayToast: Boolean) {
        val context = context ?: return
        ItvSession.getInstance().setEnableConfigCollection(true)
        navPanelConfig = ItvSession.getInstance().makePromise("promiseGetConfiguration", SuspendCallable.create {
            val configMan = ItvSession.getInstance().configurationsManager!!
            configMan.initNavigation()
            Promise.VOID
        })
        dataCallback = object : Promise.UICallback<Void>(context as Activity) {
            override fun onArrival(value: Void?) {
                context.refreshUi(displayToast)
            }
            override fun onError(e: Exception) {
                uiUpdateTrigger = UxByServiceTrigger.UX_BY_SERVICE_TRIGGER_NONE
                if (displayToast) {
                    // A failure shows a toast only when the update was meant to be visible.
                    context.showToast(R.string.uiassignment_msg_er_failed, Toast.LENGTH_LONG)
                }
            }
        }
        navPanelConfig!!.subscribe(dataCallback!!)
    }

    fun setResyncCompareData(accounts: List<UserAccountObject>?, customerResult: CustomerResult) {
        // The list is copied, so later changes to the caller's list do not affect the comparison.
        this.resyncCompareAccounts = ArrayList(accounts!!)
        this.resyncCustomerResult = customerResult
    }

    fun trackUsersEditTs() {
        lastUsersEditTs = System.currentTimeMillis()
    }

    /**
     * With an edit at 1000, a duration of 500 and the time now 1600, 1500 < 1600 gives true.
     * Before any edit is tracked the timestamp is 0, so any duration shorter than the current
     * epoch time gives true.
     */
    fun isLastUserEditTsOlderThan(durationMillis: Long): Boolean {
        return lastUsersEditTs + durationMillis < System.currentTimeMillis()
    }

    enum class UxByServiceTrigger {
        UX_BY_SERVICE_TRIGGER_NONE,
        UX_BY_SERVICE_TRIGGER_RESYNC,
        UX_BY_SERVICE_TRIGGER_PURCHASE_SCREEN
    }
}
