/*
 * Callback that receives a CommonInfo item to select and then start playing.
 */
package com.vallenex.android.itvfusion.devices.shared.interfaces;

import com.vallenex.android.interfaces.CommonInfo;

public interface AutoPlayListener {
    void selectAndPlay(CommonInfo commonInfo);
}
