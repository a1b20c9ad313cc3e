/*
 * A text chat message whose kind is always TEXT. It carries the string plus whether it is a normal
 * message, an error or a loading placeholder, and passes the clickable flag and action list
 * straight to ChatMessage.
 */
package com.vallenex.android.backoffice.ai.models.messages;

import com.vallenex.android.backoffice.ai.models.AiAction;

import java.util.List;

public class TextChatMessage extends ChatMessage {
    public enum TextMessageType {
        MESSAGE, ERROR, LOADING
    }

    public String getTextMessage() {
        return textMessage;
    }

    public TextMessageType getTextMessageType() {
        return textMessageType;
    }

    private final String textMessage;
    private final TextMessageType textMessageType;

    public TextChatMessage(boolean isClickable, String textMessage, TextMessageType textMessageType, List<AiAction> aiActionList) {
        super(isClickable, ChatMessageType.TEXT, aiActionList);
        this.textMessage = textMessage;
        this.textMessageType = textMessageType;
    }
}
