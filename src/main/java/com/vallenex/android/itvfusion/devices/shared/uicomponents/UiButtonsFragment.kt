/*
 * Shows the button sample layout as a non-root fragment with no title view. onCreateView builds
 * the outer frame from the vod layout, paints it with the common background, hides its controller
 * area and hands the frame to presentView before returning it.
 */
package com.vallenex.android.itvfusion.devices.shared.uicomponents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.vallenex.android.itvfusion.R
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType
import com.vallenex.android.itvfusion.devices.shared.fragments.SharedFragment
import com.vallenex.android.itvfusion.devices.shared.views.FragmentLayout

class UiButtonsFragment : SharedFragment<Any?>() {

    override fun getType(): ItvFragmentType = ItvFragmentType.UI_BUTTONS

    override fun isRootFragment() = false

    /**
     * Inflated against the parent for layout params, but left unattached.
     */
    override fun getContentView(parent: ViewGroup?) = layoutInflater.inflate(R.layout.ui_components_buttons, parent, false)

    override fun getTitleView(parent: ViewGroup?) = null

    companion object {
        fun newInstance() = UiButtonsFragment().apply {
            parentObject = null
            arguments = Bundle()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The cast throws ClassCastException if the vod layout's root is not a FragmentLayout.
        val view = inflater.inflate(R.layout.vod, container, false) as FragmentLayout

        view.setBackgroundColor(ContextCompat.getColor(inflater.context, R.color.common_background))
        // The safe call skips this step when the layout has no fragment_controller view.
        view.findViewById<View>(R.id.fragment_controller)?.visibility = View.GONE
        presentView(view)
        return view
    }
}
