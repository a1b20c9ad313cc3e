package com.vallenex.android.utils.async

import com.vallenex.android.utils.ItvLog
import java.util.concurrent.Callable

open class PipelinePromise<T>(private val pipeline: Pipeline, producer: Callable<Promise<T>>) :
    Promise<T>(producer) {

    companion object {
        private const val TAG = "PipelinePromise"
    }

    protected var task: Pipeline.Task? = null

    @Synchronized
    override fun request(urgency: Pipeline.Priority) {
        // Priority order is inverted: a smaller value is more urgent, so only a more urgent
        // request raises maxPriority and pokes the callback.
        if (urgency < maxPriority) {
            maxPriority = urgency
            internalCallback.poke(urgency)
        }

        if (status == Status.PENDING) {
            // no request has been made yet, go ahead and do that

            status = Status.RUNNING
            doRequest(urgency)
        } else if (status == Status.RUNNING) {
            // Rescheduling happens only if the new urgency beats the running task's own priority;
            // an equal or weaker request leaves it alone.
            if (urgency < task!!.priority) {
                // current request running with a lower priority
                // => will attempt to cancel and reschedule it

                ItvLog.d(TAG, "Trying to cancel task")
                // Non-interrupting cancel succeeds only if the task has not started; if it fails,
                // the running task is kept and no second task is submitted.
                if (task!!.cancel(false)) {
                    // managed to un-schedule => will re-schedule
                    ItvLog.i(TAG, "Task cancelled!")

                    doRequest(urgency)
                }
            }
        }
    }

    override fun doRequest(urgency: Pipeline.Priority) {
        // Each call replaces the tracked task, so a later cancel only reaches the most recent
        // submission.
        val task = Pipeline.Task(producer!!, internalCallback as Callback<Any?>, urgency)
        this.task = task
        task.tag = tag
        pipeline.submit(task)
    }

    @Synchronized
    override fun forgetResult(mode: Amnesia) {
        // While running, the task is kept so doCancel and reprioritising can still reach it.
        if (status != Status.RUNNING) {
            // full amnesia cleans the task unconditionally
            // partial amnesia clears the task if this is not a failed request
            if (mode == Amnesia.FULL || mode == Amnesia.FAILURES_ONLY && !isFullfilled) {
                task = null
            }
        }

        super.forgetResult(mode)
    }

    override fun doCancel() {
        if (task != null) {
            // Cancels with interruption, unlike the reschedule path in request.
            task!!.cancel(true)
        }
    }

}
