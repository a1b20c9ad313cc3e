package com.vallenex.android.backoffice.tv

import kotlinx.coroutines.CoroutineScope

// runs the given SuspendRunnable inside a coroutine scope
class ExecuteRunnableBlock(val runnable: Runnable):suspend (CoroutineScope) -> Unit {

    /**
     * The runnable must be an EpgDataManager.SuspendRunnable; any other Runnable fails the cast
     * with ClassCastException.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        (runnable as EpgDataManager.SuspendRunnable).suspendRun()
    }
}
