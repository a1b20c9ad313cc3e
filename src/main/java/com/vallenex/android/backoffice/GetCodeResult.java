/*
 * Wraps a raw response map and reads the activation code from its "code" entry once, at
 * construction. The map itself is kept and returned as given.
 */
package com.vallenex.android.backoffice;

import java.util.Map;

import org.json.JSONException;

public class GetCodeResult {

    private final Map<String, Object> rawResult;
    private final String activationCode;

    public GetCodeResult(final Map<String, Object> rawResult) throws JSONException {
        this.rawResult = rawResult;
        // A missing "code" gives null, and a non-String value makes this cast throw
        // ClassCastException.
        this.activationCode = (String) rawResult.get("code");
    }

    public String getActivationCode() {
        return this.activationCode;
    }

    public Map<String, Object> getRawResult() {
        return this.rawResult;
    }

}
