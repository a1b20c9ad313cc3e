/*
 * Preset with the key "listSchedules" and index -1. It carries the recordings manager so that its
 * pager factory can notify that manager's listeners.
 */
package com.vallenex.android.remotescheduler

import com.vallenex.android.ItvPresetObject
import com.vallenex.android.ItvSession
import com.vallenex.android.PagerPromise
import com.vallenex.android.interfaces.CommonInfo

class ListSchedulesPreset(private val manager: RecordingsDataManager_v3)
    : ItvPresetObject("listSchedules", -1) {
    override fun clone(): Any {
        return super.clone()
    }

    override fun makePagerFactory(): PagerPromise.PageFactory<List<CommonInfo>> {
        // Hands the same manager to each new factory together with the shared session.
        return ListSchedulesPageFactory(this, manager, ItvSession.getInstance())
    }
}
