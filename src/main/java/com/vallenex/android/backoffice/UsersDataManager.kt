/*
 * Keeps the app's user accounts in memory and in encrypted SharedPreferences, and passes the
 * current account and the primary PIN to the session. initStoredAccounts loads the list once from
 * storage, moving it from the older key when found there. retrieveAndStoreAccounts replaces it
 * with the server's list while keeping locally entered passwords. The update, add and remove
 * methods change the shared `accounts` list in place and rewrite the whole list under
 * NEW_SUB_ACCOUNTS. Lookups return null until a list is loaded, and methods that use `!!` on it
 * need an earlier load.
 */
package com.vallenex.android.backoffice

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.vallenex.android.ItvList
import com.vallenex.android.ItvSession
import com.vallenex.android.backoffice.session.SessionDataManager
import com.vallenex.android.interfaces.Singleton
import com.vallenex.android.throwables.EdgeCommException
import com.vallenex.android.utils.CryptoUtils
import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.async.Promise
import org.json.JSONArray
import org.json.JSONException

/**
 * Works as a Singleton; cleanup does nothing, so cached accounts persist until wipeAccounts or
 * resync replaces them.
 */
class UsersDataManager(initialContext: Context) : Singleton {

    private val preferences: SharedPreferences by lazy {
        // Falls back to the given context when applicationContext is null; the preference file is
        // named after the package.
        val ctxWrap = initialContext.applicationContext ?: initialContext
        ctxWrap.getSharedPreferences(ctxWrap.packageName, Context.MODE_PRIVATE)
    }

    // The package name is used as the key for the encrypted account storage
    val secret: String = (initialContext.applicationContext ?: initialContext).packageName

    /**
     * Null means nothing has been loaded yet, which differs from an empty list after wipeAccounts;
     * the same list object is changed in place by the mutators.
     */
    var accounts: MutableList<UserAccountObject>? = null
        private set

    /**
     * Guards retrieveAndStoreAccounts: while set, the server is not queried again unless forced.
     */
    var customerId: String? = null
        private set

    /**
     * Does nothing once accounts is non-null; the old key is read first, and a non-empty value
     * there turns on migration, otherwise the new key is read without migrating.
     */
    fun initStoredAccounts() {
        if (accounts == null) {
            var encodedAccounts = CryptoUtils.getString(secret, preferences, OLD_SUB_ACCOUNTS, "")

            val shouldMigrate = if (TextUtils.isEmpty(encodedAccounts)) {
                encodedAccounts = CryptoUtils.getString(secret, preferences, NEW_SUB_ACCOUNTS, "")
                false
            } else
                true

            if (!TextUtils.isEmpty(encodedAccounts))
                try {
                    val arr = JSONArray(encodedAccounts)
                    accounts = UserAccountObject.parseFromJSONArray(arr, shouldMigrate)
                } catch (e: JSONException) {
                    // Drops only the key that failed to parse so the next start does not hit it
                    // again; accounts stays null.
                    preferences.edit().remove(if (shouldMigrate) OLD_SUB_ACCOUNTS else NEW_SUB_ACCOUNTS).apply()
                    ItvLog.e(TAG, "Problem retrieving accounts from local storage", e)
                }

            // After migration the accounts are written under the new key and the old key is removed
            // in the same commit.
            if (shouldMigrate)
                preferences.edit().apply {
                    // Only writes when parsing succeeded; the old key is removed either way.
                    accounts?.let { putAccounts(this, it) }
                    remove(OLD_SUB_ACCOUNTS)
                    apply()
                }
        }
    }

    fun wipeAccounts() {
        // Clears the existing list object, so any manager that shares it through resync also sees
        // it empty; customerId is reset only when a list exists.
        accounts?.apply {
            clear()
            customerId = null
        }
        preferences.edit().apply {
            // An empty string is what initStoredAccounts treats as no stored accounts.
            putString(NEW_SUB_ACCOUNTS, "")
            apply()
        }
    }

    suspend fun retrieveAndStoreAccounts(session: SessionDataManager, force: Boolean, isAnonymousLogin: Boolean) {
        val edgeManager = session.edgeManager
        // An empty or null customerId, or force, triggers a fetch; otherwise the cached list is
        // reused.
        if (TextUtils.isEmpty(customerId) || force) {
            ItvLog.d(TAG, "Call retrieveAndStoreAccounts()")
            val raw = edgeManager.getAccounts(force)
            val u = UserAccountObject.parseFromJSONArray(raw, false)
            // For each server account whose accountId matches a previously held one, the locally
            // stored password and save preference are carried over, since the server list is
            // parsed without them.
            accounts?.forEach { origUserAcct ->
                u.forEach { newUserAcct ->
                    if (newUserAcct.accountId == origUserAcct.accountId) { //keep previous stored stuff
                        newUserAcct.apply {
                            userEnteredPassword = origUserAcct.userEnteredPassword
                            passwordSavePreference = origUserAcct.passwordSavePreference
                        }
                    }
                }
            }
            accounts = u
            customerId = session.getCustomerId()

            if (!isAnonymousLogin) { // anonymous logins are not persisted
                preferences.edit().apply {
                    putAccounts(this, u)
                    // Stores the edge manager's API level next to the accounts.
                    putInt(SERVER_API_LEVEL, ItvEdgeManager.apiLevel)
                    apply()
                }
            }
        } else {
            ItvLog.d(TAG, "Skip retrieveAndStoreAccounts. Already retrieved accounts for customer ID: $customerId")
        }
        // Runs in both branches, so a cached list still updates the session's current account, PIN
        // and completion callback, in that order.
        val searchAccountId = session.accountId
        val currentAccount = getCurrentAccount(searchAccountId)
        ItvLog.d(TAG, "retrieveAndStoreAccounts searchAccountId=$searchAccountId, account=$currentAccount")
        session.setCurrentAccount(currentAccount)
        session.isAnonymousLogin = isAnonymousLogin

        setUnlockString(session)
        session.onAccountCompleted()
    }

    override fun hashClass(): Class<out Singleton> = javaClass

    override fun cleanup() {
    }

    private fun setUnlockString(session: SessionDataManager) {
        // Leaves parentalUnlockString unchanged when there is no primary account.
        primaryAccount?.apply {
            session.parentalUnlockString = pin
        }
    }

    /**
     * Runs on the network promise and sends the update with the primary account's PIN, so a
     * primary account must be loaded.
     */
    fun updateAccount(session: SessionDataManager, userAccountObject: UserAccountObject, invalidateCache: Boolean): Promise<UserAccountFullInfo> {
        val edgeManager = session.edgeManager
        return edgeManager.bus.network.makePromise {
            val userAccountFullInfo = edgeManager.updateAccount(userAccountObject, primaryAccount!!.pin)
            // Updates and persists the local copy before the PIN sync below; it throws if the
            // server's account id is not in the list.
            var accountResponse: Promise<UserAccountFullInfo> = Promise.forValue(onAccountUpdated(session, userAccountFullInfo))

            // When PIN sync is on, every other account whose pin differs from the updated
            // account's pin takes that pin and is sent to the server; e.g. updated pin 1234 and
            // another account at 0000 turns that one into 1234.
            if (ItvSession.getInstance().syncAccountsPin()) {
                val oldPIN = userAccountObject.pin
                val accounts = ItvSession.getInstance().users.accounts!!
                for (account in accounts) {
                    if (account.accountId != userAccountObject.accountId) {
                        val pin = account.pin
                        if (pin != oldPIN) {
                            account.pin = (oldPIN)
                            try {
                                val resp = edgeManager.updateAccount(account, primaryAccount!!.pin)
                                onAccountUpdated(session, resp)
                            } catch (e: Exception) {
                                // Ignore failures for secondary accounts, so not to abort the
                                // synchronization process for the rest of the accounts...
                            }

                        }
                    }
                }
            }

            if (invalidateCache) {
                // Purges cached responses only after the account result is available, then passes
                // it on.
                accountResponse = accountResponse.then { input ->
                    ItvSession.getInstance().purgeCachedResponses()
                    input
                }
            }

            accountResponse
        }
    }

    fun getAccountInfo(account: UserAccountObject): Promise<UserAccountFullInfo> {
        val edgeManager = ItvSession.getInstance().edgeManager
                ?: return Promise.forError(RuntimeException("No session found"))
        return edgeManager.bus.network.makePromise {
            Promise.forValue(getAccountInfo(account, edgeManager))
        }
    }

    @Throws(Exception::class)
    private fun getAccountInfo(account: UserAccountObject, edgeManager: ItvEdgeManager): UserAccountFullInfo {
        return edgeManager.getAccountInfo(account)
    }

    /**
     * Returns the first account whose accountId matches; null for a null id or an empty or
     * unloaded list.
     */
    fun getCurrentAccount(accountId: String?): UserAccountObject? {
        accounts?.apply {
            if (size > 0 && null != accountId) {
                forEach {
                    if (it.accountId == accountId) {
                        return it
                    }
                }
            }
        }
        return null
    }

    fun getAccountByLegacyId(legacyIdParam: String?): UserAccountObject? {
        accounts?.apply {
            if (size > 0 && null != legacyIdParam) {
                forEach {
                    val subAccLegacyId = it.legacyId
                    // Accounts with an empty legacyId never match.
                    if (!TextUtils.isEmpty(subAccLegacyId) && subAccLegacyId == legacyIdParam) {
                        return it
                    }
                }
            }
        }
        return null
    }

    val primaryAccount: UserAccountObject?
        get() {
            // The first account flagged primary wins.
            accounts?.apply {
                forEach {
                    if (it.isPrimaryAcc) {
                        return it
                    }
                }
            }
            return null
        }

    fun areAccountsAvailable(): Boolean {
        return accounts?.let {
            // Locks on the list object itself; returns false when nothing is loaded.
            synchronized(it) {
                return !accounts!!.isEmpty()
            }
        } ?: false
    }

    fun onAccountUpdated(user: UserAccountObject) {
        var userFound = false
        // The flag stays true after the match, so `any` stops there; only userEnteredPassword and
        // name are copied.
        if (accounts!!.any {
                    if (it.accountId == user.accountId) {
                        it.userEnteredPassword = (user.userEnteredPassword)
                        it.name = user.name
                        userFound = true
                    }
                    userFound
                }) {
            val preferences = this@UsersDataManager.preferences
            preferences.edit()
                    .apply {
                        putAccounts(this, accounts)
                        apply()
                    }
        } else {
            ItvLog.w(TAG, "user not found!")
        }
    }

    @Throws(EdgeCommException::class)
    private fun onAccountUpdated(session: SessionDataManager, updatedUser: UserAccountFullInfo): UserAccountFullInfo {
        val id = updatedUser.accountId
        accounts!!.firstOrNull { it.accountId == id }?.updateFrom(updatedUser)
        val u = accounts!!.firstOrNull { it.accountId == id }
                ?: run {
                    throw EdgeCommException("user account id not found: $id")
                }
        preferences.edit().apply {
            putAccounts(this, accounts)
            apply()
            setUnlockString(session)
            ItvSession.getInstance().onParentalControlOnChanged()
            return updatedUser
        }
    }

    fun addAccount(account: UserAccountObject) {
        // Ignored when no list is loaded; an account equal to one already held is not added twice.
        accounts?.run {
            if (!contains(account)) {
                add(account)
                saveUsers()
            }
        }
    }

    private fun saveUsers() {
        accounts?.run {
            // An empty list is not written.
            if (!isEmpty()) {
                preferences.edit()
                        .apply {
                            putAccounts(this, accounts)
                            apply()
                        }
            }
        }
    }

    fun removeAccount(accountIdToRemove: String?): Boolean {
        // Removes only the first matching entry and persists; returns false for a null id, an
        // unloaded list or no match.
        accounts?.run {
            var removed = false
            accountIdToRemove?.also { idToRemove ->
                val iterator = listIterator()
                while (iterator.hasNext()) {
                    if (idToRemove == iterator.next().accountId) {
                        iterator.remove()
                        removed = true
                        break
                    }
                }
                if (removed) {
                    saveUsers()
                }
            }
            return removed
        }
        return false
    }

    private fun putAccounts(prefsEditor: SharedPreferences.Editor, accounts: List<UserAccountObject>?) {
        try {
            // Encrypts the JSON with `secret` under the new key; a serialization error leaves the
            // editor untouched, and the caller must still apply it.
            CryptoUtils.putString(secret, prefsEditor, NEW_SUB_ACCOUNTS, ItvList.toJSONArray(accounts).toString())
        } catch (ignored: JSONException) {
        }
    }

    fun resync(users: UsersDataManager) {
        // Assigns the other manager's list reference, so later changes through either manager are
        // seen by both.
        accounts = users.accounts
        customerId = users.customerId
    }

    companion object {
        private const val TAG = "UsersDataManager"
        const val NEW_SUB_ACCOUNTS = "new_sub_accounts"
        /**
         * Read only for migration and removed once its contents are moved.
         */
        private const val OLD_SUB_ACCOUNTS = "sub_accounts"
        private const val SERVER_API_LEVEL = "server_api_level"
    }
}
