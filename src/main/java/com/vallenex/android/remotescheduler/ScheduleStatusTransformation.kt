/*
 * Maps a status string to a ScheduleStatus through ScheduleStatus.parse. The empty string is the
 * input default, and the caller chooses the fallback status.
 */
package com.vallenex.android.remotescheduler

import com.vallenex.android.constants.ScheduleStatus
import com.vallenex.android.interfaces.ResponseDataMapper

class ScheduleStatusTransformation(status: ScheduleStatus)
    : ResponseDataMapper.ValueTransformation<String, ScheduleStatus>("", status) {

    override fun transform(value: String): ScheduleStatus = ScheduleStatus.parse(value)
}
