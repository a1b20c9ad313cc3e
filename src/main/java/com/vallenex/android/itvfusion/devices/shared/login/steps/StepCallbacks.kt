package com.vallenex.android.itvfusion.devices.shared.login.steps

/**
 * Step callbacks
 */
interface StepCallbacks {

    /**
     * On Operator name get
     * @param operatorName operator name entered
     */
    fun stepOnOperatorName(operatorName: String)

    /**
     * On Server address get
     * @param serverUrl server address entered
     */
    fun stepOnServerAddress(serverUrl: String)

    /**
     * On Provider selected
     * @param loginPageUrl login page URL of the selected provider
     */
    fun stepOnProviderSelected(loginPageUrl: String)
}
