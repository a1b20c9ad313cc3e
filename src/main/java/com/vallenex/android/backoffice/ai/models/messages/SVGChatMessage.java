package com.vallenex.android.backoffice.ai.models.messages;

import com.vallenex.android.backoffice.ai.models.AiAction;

import java.util.List;

/**
 * Image bubble (SVG or bitmap) loaded from the AI server; the height is -1 until the image is
 * measured.
 */
public class SVGChatMessage extends ChatMessage {

    public String getSvgUrl() {
        return svgUrl;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Stores the measured height over the initial -1. Only the height can change, because the URL
     * field is final.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    private final String svgUrl;
    private int height;

    public SVGChatMessage(boolean isClickable, String svgUrl, int height, List<AiAction> aiActionList) {
        // The base message type is always SVG for this class.
        super(isClickable, ChatMessageType.SVG, aiActionList);
        this.svgUrl = svgUrl;
        this.height = height;
    }
}
