/*
 * Base for login step fragments: on attach it takes the parent fragment as its StepCallbacks
 * listener, so subclasses can report entered values upward.
 */
package com.vallenex.android.itvfusion.devices.shared.login.steps

import android.content.Context
import androidx.fragment.app.Fragment
import com.vallenex.android.utils.ItvLog

abstract class StepBaseFragment : Fragment() {

    companion object {
        const val TAG = "StepBaseFragment"
    }

    protected var stepCallbacks: StepCallbacks? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Callbacks are delivered to the parent fragment, if it implements them
        val fragment = parentFragment

        ItvLog.d(TAG, "onAttach, context=$context, prentFragment=$fragment")

        // If the parent does not implement StepCallbacks, stepCallbacks stays null and reports
        // from subclasses are dropped.
        if (fragment is StepCallbacks) {
            stepCallbacks = fragment
        }
    }
}
