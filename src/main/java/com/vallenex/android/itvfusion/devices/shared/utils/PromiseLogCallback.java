/*
 * Logs at debug level each arrival or error of an image promise, labelled with a numeric and a
 * text tag so that several promises can be told apart.
 */
package com.vallenex.android.itvfusion.devices.shared.utils;

import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;

class PromiseLogCallback extends Promise.AbstractCallback<ImagePromise.Result> {

    final int logPromiseTag;
    final String tag;

    PromiseLogCallback(int logPromiseTag, String tag) {
        this.logPromiseTag = logPromiseTag;
        this.tag = tag;
    }

    @Override
    protected void onArrival(ImagePromise.Result result) {
        // Includes the object that the result's request builder was made for.
        ItvLog.d("DetailsInfoUtils","logPromise " + logPromiseTag + " : onArrival " + tag + ", commonInfo : " + result.builder.getItvObject());
    }

    @Override
    protected void onError(Exception e) {
        ItvLog.d("DetailsInfoUtils","logPromise " + logPromiseTag + ": onError " + tag, e);
    }
}
