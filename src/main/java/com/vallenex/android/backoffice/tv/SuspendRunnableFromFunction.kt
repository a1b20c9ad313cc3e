/*
 * Adapts a suspend lambda to an EpgDataManager.SuspendRunnable by calling it from suspendRun.
 */
package com.vallenex.android.backoffice.tv

class SuspendRunnableFromFunction(val function: suspend () -> Unit) : EpgDataManager.SuspendRunnable() {
    override suspend fun suspendRun() {
        function()
    }
}
