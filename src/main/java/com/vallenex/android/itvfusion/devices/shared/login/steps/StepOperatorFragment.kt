/*
 * Shows a text field for the operator name, prefilled from the ARG_OPERATOR argument, and sends
 * the name through the inherited stepCallbacks. Sending happens when the keyboard's Done action or
 * the continue button fires. Both triggers share processEnteredValue, which trims the text and
 * ignores blank input.
 */
package com.vallenex.android.itvfusion.devices.shared.login.steps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import com.google.android.material.textfield.TextInputEditText
import com.vallenex.android.itvfusion.R

class StepOperatorFragment : StepBaseFragment() {

    companion object {
        const val TAG = "StepOperatorFragment"

        const val ARG_OPERATOR = "arg_operator"

        /**
         * A null operator is stored as it is, and onCreateView then leaves the field empty.
         */
        fun newInstance(operator: String?): StepOperatorFragment {
            val args = Bundle().apply {
                putString(ARG_OPERATOR, operator)
            }

            return StepOperatorFragment().apply {
                arguments = args
            }
        }
    }

    private lateinit var etOperatorName: TextInputEditText

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_step_operator, container, false)

        etOperatorName = view.findViewById(R.id.operator_name)

        val args = arguments
        if (args != null) {
            val operator = args.getString(ARG_OPERATOR)
            if (operator != null) {
                etOperatorName.setText(operator)
            }
        }

        // Returning true consumes Done, so the default IME handling does not run; other actions
        // fall through.
        etOperatorName.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                processEnteredValue()
                true
            } else {
                false
            }
        }

        view.findViewById<View>(R.id.btn_continue)?.setOnClickListener {
            processEnteredValue()
        }

        return view
    }

    /**
     * For example, "  Acme " is sent as "Acme", while "   " or empty text sends nothing.
     */
    private fun processEnteredValue() {
        val operator = etOperatorName.text?.trim()
        if (!operator.isNullOrBlank()) {
            stepCallbacks?.stepOnOperatorName(operator.toString())
        }
    }
}
