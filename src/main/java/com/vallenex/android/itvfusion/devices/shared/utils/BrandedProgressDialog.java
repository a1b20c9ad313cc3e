/*
 * Creates ProgressDialog instances styled with CustomProgressDialog, as used by
 * AppUtils.getFiltersProgressDialog.
 */
package com.vallenex.android.itvfusion.devices.shared.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.vallenex.android.itvfusion.R;

public class  BrandedProgressDialog {
    public static ProgressDialog newInstance(Context context) {
        return new ProgressDialog(context, R.style.CustomProgressDialog);
    }
}
