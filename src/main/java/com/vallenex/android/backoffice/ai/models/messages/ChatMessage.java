/*
 * Base for chat message payloads, holding a clickable flag, a message kind and the actions
 * attached to the message. Subclasses fix the kind through the constructor and add their own
 * content, and all three values are final.
 */
package com.vallenex.android.backoffice.ai.models.messages;

import com.vallenex.android.backoffice.ai.models.AiAction;

import java.util.List;

public abstract class ChatMessage {
    static public enum ChatMessageType {
        TEXT, SVG;
    }

    private final boolean isClickable;
    private final ChatMessageType messageType;
    private final List<AiAction> aiActionList;

    public boolean isClickable() {
        return isClickable;
    }

    public ChatMessageType getMessageType() {
        return messageType;
    }

    public List<AiAction> getAiActionList() {
        return aiActionList;
    }

    public ChatMessage(boolean isClickable, ChatMessageType messageType, List<AiAction> aiActionList) {
        this.isClickable = isClickable;
        this.messageType = messageType;
        this.aiActionList = aiActionList;
    }
}
