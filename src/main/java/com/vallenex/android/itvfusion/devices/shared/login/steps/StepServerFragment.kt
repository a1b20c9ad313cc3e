/*
 * Shows a text field for the server address, prefilled from ARG_URL. It hands the trimmed value to
 * the parent's stepOnServerAddress when Done is pressed or the continue button is tapped. The only
 * check on the address is that it is not blank.
 */
package com.vallenex.android.itvfusion.devices.shared.login.steps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import com.google.android.material.textfield.TextInputEditText
import com.vallenex.android.itvfusion.R

class StepServerFragment : StepBaseFragment() {

    companion object {
        const val TAG = "StepServerFragment"

        const val ARG_URL = "arg_url"

        /**
         * Passing null leaves the field empty, since onCreateView only sets text for a non-null
         * argument.
         */
        fun newInstance(serverUrl: String?): StepServerFragment {
            val args = Bundle().apply {
                putString(ARG_URL, serverUrl)
            }

            return StepServerFragment().apply {
                arguments = args
            }
        }
    }

    private lateinit var etServerAddress: TextInputEditText

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_step_server, container, false)

        etServerAddress = view.findViewById(R.id.server_address)

        val args = arguments
        if (args != null) {
            val url = args.getString(ARG_URL)
            if (url != null) {
                etServerAddress.setText(url)
            }
        }

        // Only IME_ACTION_DONE is consumed; returning false lets other editor actions keep their
        // default behaviour.
        etServerAddress.setOnEditorActionListener { _, actionId, _ ->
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
     * Leading and trailing whitespace is removed before sending, and if no stepCallbacks was
     * attached the value is dropped.
     */
    private fun processEnteredValue() {
        val address = etServerAddress.text?.trim()
        if (!address.isNullOrBlank()) {
            stepCallbacks?.stepOnServerAddress(address.toString())
        }
    }
}
