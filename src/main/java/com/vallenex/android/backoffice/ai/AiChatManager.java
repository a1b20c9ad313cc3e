/*
 * Runs an AI chat tied to one piece of content: it authenticates against the AI server, opens or
 * reuses a chat session, and turns server replies into prompts and chat items for the UI. Every
 * server call runs inside a promise from the edge manager's network, and all of them wait on one
 * shared authentication promise. That promise yields an AI token for session and chat calls and a
 * sport token for prompt lists. initAiPromise records the content and loads the session, and
 * selectItem then advances the chat; clearData resets that state, and both entry points reset and
 * retry once when reload is true.
 */
package com.vallenex.android.backoffice.ai;

import android.text.TextUtils;

import com.vallenex.android.AbsDataManager;
import com.vallenex.android.ItvSession;
import com.vallenex.android.R;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.ai.models.AiItem;
import com.vallenex.android.backoffice.ai.models.AuthenticationInfo;
import com.vallenex.android.backoffice.ai.models.ChatItem;
import com.vallenex.android.backoffice.ai.models.Prompt;
import com.vallenex.android.backoffice.ai.models.messages.SVGChatMessage;
import com.vallenex.android.backoffice.ai.models.messages.TextChatMessage;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.throwables.EdgeCommException;
import com.vallenex.android.utils.Functions;
import com.vallenex.android.utils.async.Promise;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AiChatManager extends AbsDataManager {
    /**
     * Null means the server's session list has not been fetched yet; initSession loads it and
     * clearData sets it back to null.
     */
    private List<String> mAiSessionsList;
    private String mCurrentSession;
    private String mCurrentContentId;
    private String mContentType;
    private List<Prompt> mCurrentPrompts = null;
    /**
     * The same list object is returned to callers and is cleared and refilled by each later reply,
     * so its contents change after it is handed out.
     */
    private final List<ChatItem> mCurrentItems = new ArrayList<>();
    private ChatItem mOnboardingItem;
    private final String mServerUrl;
    private final String mApiKey;
    /**
     * One authentication promise is shared by all calls, so concurrent requests wait on the same
     * login instead of each starting one.
     */
    private Promise<AuthenticationInfo> authenticationInfoPromise;

    public AiChatManager(ItvSession session, ItvEdgeManager edgeManager) {
        super(session, edgeManager);

        // Server address and key come from app resources and are fixed for the lifetime of this
        // manager.
        mServerUrl = session.getContext().getString(R.string.ai_server_url);
        mApiKey = session.getContext().getString(R.string.ai_api_key);
    }

    private Promise<AuthenticationInfo> getAuthenticationInfoPromise() {
        if (authenticationInfoPromise == null) {
            // The first call creates the promise; later calls reuse it so a successful login is
            // not repeated.
            authenticationInfoPromise = authenticatePromise();
        } else {
            // A failed call is not kept, so the next request authenticates again.
            authenticationInfoPromise.forgetResult(Promise.Amnesia.FAILURES_ONLY);
        }
        // Callers get a promise built with Promise.forPromise from the shared one, not the shared
        // object itself.
        return Promise.forPromise(authenticationInfoPromise);
    }

    private void forgetAuthenticatePromise() {
        if (authenticationInfoPromise != null) {
            // Drops the stored result completely, so the next caller has to authenticate again.
            authenticationInfoPromise.forgetResult(Promise.Amnesia.FULL);

            // The reference is cleared only when the status reads PENDING after the reset, so
            // getAuthenticationInfoPromise builds a fresh authentication promise next time;
            // otherwise the existing object is kept.
            if (authenticationInfoPromise.getStatus() == Promise.Status.PENDING) {
                authenticationInfoPromise = null;
            }
        }
    }

    private Promise<AuthenticationInfo> authenticatePromise() {
        final ItvEdgeManager edgeManager = getEdgeManager();
        return edgeManager.getNetwork().makePromise(() -> {
            JSONObject authenticationInfo = edgeManager.aiChatAuthenticate(mServerUrl, mApiKey);
            // optString returns an empty string for a missing key, so the emptiness check below
            // also catches absent tokens.
            String aiToken = authenticationInfo.optString("token");
            String sportToken = authenticationInfo.optString("mToken");

            if (TextUtils.isEmpty(aiToken) || TextUtils.isEmpty(sportToken)) {
                // Both tokens are required; throwing EdgeCommException lets initAiPromise's
                // handler reset and retry when reload is set.
                throw new EdgeCommException("Failed to authenticate with AI server");
            }

            return Promise.forValue(new AuthenticationInfo(aiToken, sportToken));
        });
    }

    public Promise<Void> initAiPromise(String contentId, String contentType, boolean reload, boolean isFireTV) {
        return getAuthenticationInfoPromise()
                .alsoPromise(authenticationInfo -> initSession(contentId, contentType, authenticationInfo, isFireTV)
                        .catch_(new Functions.F1<Promise<Void>, Exception>() {
                            @Override
                            public Promise<Void> apply(Exception e) {
                                // Retries only for EdgeCommException with reload true; the retry
                                // passes reload false, so there is at most one extra attempt, made
                                // after clearData(true) drops the login and session state.
                                if (e instanceof EdgeCommException && reload) {
                                    // authenticate again and retry once
                                    clearData(true);
                                    return initAiPromise(contentId, contentType, false, isFireTV);
                                }
                                return Promise.forError(e);
                            }
                        }));
    }

    private Promise<Void> initSession(String contentId, String contentType, AuthenticationInfo authenticationInfo, boolean isFireTV) {
        final ItvEdgeManager edgeManager = getEdgeManager();
        return edgeManager.getNetwork().makePromise(() -> {
            // Content id and type are recorded before any server call, so selectItem can rebuild
            // the session for this content after clearData.
            mCurrentContentId = contentId;
            mContentType = contentType;
            if (mAiSessionsList == null) {
                // The session list is fetched only once per reset; later calls reuse the cached
                // list.
                final JSONArray sessionsJsonArray = edgeManager.aiChatGetSessions(mServerUrl, authenticationInfo.getAiToken());
                mAiSessionsList = toList(sessionsJsonArray);
            }

            // An empty list means the user has no chat yet, so a new session for this content is
            // created and its id added.
            if (mAiSessionsList.isEmpty()) { //if there are no previous sessions we create one
                JSONObject session = edgeManager.aiChatCreateSession(mServerUrl, authenticationInfo.getAiToken(), contentId, contentType);
                mAiSessionsList.add(session.optString("sessionId"));
            }

            if (mCurrentSession == null) {
                // When no session is chosen yet, the last entry in the list is used.
                mCurrentSession = mAiSessionsList.get(mAiSessionsList.size() - 1);
            }

            final JSONObject session = edgeManager.aiChatGetSession(mServerUrl, authenticationInfo.getAiToken(), mCurrentSession);
            final JSONObject chatContext = session.getJSONObject("chatContext");
            // A reused session may still point at earlier content; it is moved to the current
            // content id when they differ.
            if (!chatContext.optString("contentId").equals(contentId))
                edgeManager.aiChatUpdateSession(mServerUrl, authenticationInfo.getAiToken(), contentId, mCurrentSession, contentType);

            final JSONObject item = edgeManager.aiChatOnboarding(mServerUrl, authenticationInfo.getAiToken(), mCurrentSession, getSession().getSessionData().getCurrentAccount().getName());
            // The onboarding greeting is built with no actions and is flagged true as the first
            // item.
            mOnboardingItem = new ChatItem(ChatItem.ChatMessageOrigin.AI,
                    new TextChatMessage(false,
                            item.optString("response"),
                            TextChatMessage.TextMessageType.MESSAGE,
                            new ArrayList<>()),
                    mCurrentContentId,
                    true);

            // The prompt list is requested with the sport token, not the AI token.
            final JSONObject response = edgeManager.aiChatGetPromptsList(mServerUrl, authenticationInfo.getSportToken(), contentId, contentType);
            mCurrentPrompts = toPromptsList(response.getJSONArray("prompts"), isFireTV);
            return null;
        });
    }

    public Promise<List<ChatItem>> selectItem(Prompt prompt, boolean reload, boolean isFireTV) {
        return getAuthenticationInfoPromise().alsoPromise(authenticationInfo -> {
            Promise<List<ChatItem>> promise = getNextChatItem(prompt, authenticationInfo, isFireTV);
            // After clearData the session list is null, so the request is rebuilt to re-initialise
            // the session for the recorded content first and only then fetch the reply.
            if (mAiSessionsList == null) {
                promise = initSession(mCurrentContentId, mContentType, authenticationInfo, isFireTV).alsoPromise(v -> getNextChatItem(prompt, authenticationInfo, isFireTV));
            }
            promise = promise.catch_(new Functions.F1<Promise<List<ChatItem>>, Exception>() {
                @Override
                public Promise<List<ChatItem>> apply(Exception e) {
                    if (e instanceof EdgeCommException && reload) {
                        EdgeCommException ex = (EdgeCommException) e;
                        // Only response codes of 404 and above trigger the reset and single retry;
                        // other failures are passed on unchanged.
                        if (ex.getResponseCode() >= 404) {
                            // clearData and try again
                            clearData(true);
                            return selectItem(prompt, false, isFireTV);
                        }
                    }
                    return Promise.forError(e);
                }
            });
            return promise;
        });
    }

    public Promise<List<ChatItem>> getNextChatItem(Prompt prompt, AuthenticationInfo authenticationInfo, boolean isFireTV) {
        final ItvEdgeManager edgeManager = getEdgeManager();
        return edgeManager.getNetwork().makePromise(() -> {
            final JSONObject promptInfo;
            // A NEW_SESSION prompt reloads the prompt list and replaces the chat with one AI text
            // item whose text is the prompt's uri.
            if (prompt.getType().equals(Prompt.PromptType.NEW_SESSION)) {
                promptInfo = edgeManager.aiChatGetPromptsList(mServerUrl, authenticationInfo.getSportToken(), mCurrentContentId, mContentType);
                mCurrentPrompts = toPromptsList(promptInfo.getJSONArray("prompts"), isFireTV);
                mCurrentItems.clear();
                mCurrentItems.add(new ChatItem(ChatItem.ChatMessageOrigin.AI,
                        new TextChatMessage(false,
                                prompt.getUri(),
                                TextChatMessage.TextMessageType.MESSAGE,
                                new ArrayList<>()),
                        mCurrentContentId,
                        true));
                return Promise.forValue(mCurrentItems);
            }

            if (prompt.getType().equals(Prompt.PromptType.API)) {
                // API prompts are fetched by uri alone, without a token; CHAT prompts use the AI
                // token, the current session and the account name.
                promptInfo = edgeManager.aiChatGetSportPrompt(mServerUrl, prompt.getUri());
            } else if (prompt.getType().equals(Prompt.PromptType.CHAT)) {
                promptInfo = edgeManager.aiChatGetChatPrompt(mServerUrl, authenticationInfo.getAiToken(), mCurrentSession, getSession().getSessionData().getCurrentAccount().getName(), prompt.getUri());
            } else promptInfo = null;

            if (promptInfo != null) {
                mCurrentPrompts = toPromptsList(promptInfo.getJSONArray("prompts"), isFireTV);
                final List<AiItem> aiItemsList = toAiItemsList(promptInfo.getJSONArray("items"));

                mCurrentItems.clear();
                for (int i = 0; i < aiItemsList.size(); i++) {
                    final AiItem aiItem = aiItemsList.get(i);
                    // Only the item at index 0 is flagged first; if that item is skipped because
                    // of its type, no item in the reply carries the flag.
                    final boolean first = (i == 0);
                    if (aiItem.getType().equals(AiItem.AiItemType.TEXT)) {
                        mCurrentItems.add(new ChatItem(ChatItem.ChatMessageOrigin.AI,
                                new TextChatMessage(!aiItem.getAiActionsList().isEmpty(),
                                        aiItem.getFieldUrl(),
                                        TextChatMessage.TextMessageType.MESSAGE,
                                        aiItem.getAiActionsList()),
                                mCurrentContentId,
                                first));
                    } else if (aiItem.getType().equals(AiItem.AiItemType.IMAGE)) {
                        // Image and SVG fields both become an SVGChatMessage; the field value is
                        // appended to mServerUrl, so a path such as /charts/1.svg is loaded from
                        // the AI server. Other field types are dropped.
                        if (aiItem.getFieldType().equals(AiItem.FieldType.IMAGE)) {
                            mCurrentItems.add(new ChatItem(ChatItem.ChatMessageOrigin.AI,
                                    new SVGChatMessage(!aiItem.getAiActionsList().isEmpty(), mServerUrl + aiItem.getFieldUrl(), -1, aiItem.getAiActionsList()),
                                    mCurrentContentId,
                                    first));
                        } else if (aiItem.getFieldType().equals(AiItem.FieldType.SVG)) {
                            mCurrentItems.add(new ChatItem(ChatItem.ChatMessageOrigin.AI,
                                    new SVGChatMessage(!aiItem.getAiActionsList().isEmpty(), mServerUrl + aiItem.getFieldUrl(), -1, aiItem.getAiActionsList()),
                                    mCurrentContentId,
                                    first));
                        }
                    }
                }
                return Promise.forValue(mCurrentItems);
            }
            return null;
        });
    }

    /**
     * Converts each array entry to a string, in order; getString throws JSONException if an entry
     * cannot be read.
     */
    public List<String> toList(JSONArray jsonArray) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(jsonArray.getString(i));
        }
        return list;
    }

    public void resync(AiChatManager aiChatManager) {
        // Drops all cached chat state and the authentication promise, so the next request logs in
        // and loads the session again.
        clearData(true);

    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Clearing the cached state here means a manager reused after cleanup starts from a fresh
        // login.
        clearData(true);
    }

    //PRIVATE API
    private List<Prompt> toPromptsList(JSONArray jsonArray, boolean isFireTV) {
        final List<Prompt> promptsList = new ArrayList<>();
        // The list always begins with the input prompt (keyboard on Fire TV, voice otherwise)
        // followed by the session prompt. For example, three server prompts with one malformed
        // give four prompts in total.
        if (isFireTV) {
            promptsList.add(Prompt.KEYBOARD);
        } else {
            promptsList.add(Prompt.VOICE);
        }
        promptsList.add(Prompt.SESSION);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // Entries that fail to parse are skipped, so one bad prompt does not discard the
                // rest.
                promptsList.add(new Prompt(jsonArray.getJSONObject(i)));
            } catch (JSONException e) {
            }
        }
        return promptsList;
    }

    private List<AiItem> toAiItemsList(JSONArray jsonArray) {
        final List<AiItem> aiItemsList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // Items that fail to parse are skipped in the same way.
                aiItemsList.add(new AiItem(jsonArray.getJSONObject(i)));
            } catch (JSONException e) {
            }
        }
        return aiItemsList;
    }

    //API
    public List<Prompt> getCurrentPrompts() {
        // Null before the first initialisation and after clearData.
        return mCurrentPrompts;
    }

    public ChatItem getOnboardingItem() {
        return mOnboardingItem;
    }

    public boolean isUpdateNeeded(String contentId) {
        // Also true before any initialisation, because mCurrentContentId is then null; contentId
        // itself must not be null.
        return !contentId.equals(mCurrentContentId);
    }

    public void clearData(boolean clearPendingAuthenticationCall) {
        // Passing false keeps the login, so only chat state is reset.
        if (clearPendingAuthenticationCall) {
            forgetAuthenticatePromise();
        }
        if (mAiSessionsList != null) {
            mAiSessionsList.clear();
        }
        // Content id and type are deliberately kept, so selectItem can re-initialise the session
        // for the same content.
        mAiSessionsList = null;
        mCurrentSession = null;
        mCurrentPrompts = null;
        mCurrentItems.clear();
        mOnboardingItem = null;
    }

    public boolean isContentTypeSupported(ItvObjectType itvObjectType) {
        // Only recordings, assets and scheduled TV entries are supported; every other type returns
        // false.
        switch (itvObjectType) {
            case SINGLE_RECORDING:
            case ASSET:
            case TV_SCHEDULE:
                return true;
        }
        return false;
    }

    public String getCurrentContentId() {
        return mCurrentContentId;
    }

    public String getContentType() {
        return mContentType;
    }
}
