/*
 * Callback that reports whether an SVG load succeeded or failed.
 */
package com.vallenex.android.backoffice.ai;

public interface SvgLoader {
    void onSvgLoaded(boolean success);
}
