/*
 * Preset keyed by the all-schedules collection URI. Its pager factory loads pages through
 * AllSchedulesPageFactory.
 */
package com.vallenex.android.remotescheduler

import com.vallenex.android.ItvPresetObject
import com.vallenex.android.ItvSession
import com.vallenex.android.PagerPromise
import com.vallenex.android.interfaces.CommonInfo

class AllSchedulesPreset(index: Int) : ItvPresetObject("collection://recordings.allSchedules", index) {
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Builds a new factory on each call, bound to the shared session instance.
     */
    override fun makePagerFactory(): PagerPromise.PageFactory<List<CommonInfo>> {
        return AllSchedulesPageFactory(this, ItvSession.getInstance())
    }
}
