/*
 * Represents one entry in a chat list: who sent it (user or AI), an icon resource, the ChatMessage
 * to show, a content id and whether to draw an avatar. These are fixed at construction, while the
 * prompt and the analytic depth can be set later.
 */
package com.vallenex.android.backoffice.ai.models;

import com.vallenex.android.backoffice.ai.models.messages.ChatMessage;

public class ChatItem {

    public static enum ChatMessageOrigin {
        USER, AI
    }

    public ChatMessageOrigin getMessageOrigin() {
        return messageOrigin;
    }

    public int getIcon() {
        return icon;
    }

    public ChatMessage getMessage() {
        return message;
    }

    public void setPrompt(Prompt prompt) {
        this.prompt = prompt;
    }

    public Prompt getPrompt() {
        return prompt;
    }

    public String getContentId() {
        return contentId;
    }

    public int getAnalyticDepth() {
        return analyticDepth;
    }

    public boolean isShowAvatar() {
        return showAvatar;
    }

    public void setAnalyticDepth(int analyticDepth) {
        this.analyticDepth = analyticDepth;
    }

    private final ChatMessageOrigin messageOrigin;
    private final int icon;
    private final ChatMessage message;
    /**
     * Null until setPrompt is called.
     */
    private Prompt prompt;
    /**
     * -1 marks the depth as not yet set; it stays so until setAnalyticDepth is called.
     */
    private int analyticDepth = -1;
    private final String contentId;
    private final boolean showAvatar;

    public ChatItem(ChatMessageOrigin messageOrigin, int icon, ChatMessage message, String contentId, boolean showAvatar) {
        this.messageOrigin = messageOrigin;
        this.icon = icon;
        this.message = message;
        this.contentId = contentId;
        this.showAvatar = showAvatar;
    }

    /**
     * Passes -1 as the icon for items built without one.
     */
    public ChatItem(ChatMessageOrigin messageOrigin, ChatMessage message, String contentId, boolean showAvatar) {
        this(messageOrigin, -1, message, contentId, showAvatar);
    }

}
