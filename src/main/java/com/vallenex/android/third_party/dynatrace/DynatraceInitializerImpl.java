/*
 * init() writes one debug line tagged with the class name, so calls show up in the log; repeated
 * calls just log again.
 */
package com.vallenex.android.third_party.dynatrace;

import com.vallenex.android.utils.ItvLog;

/**
 * No-op implementation that only logs.
 */
public class DynatraceInitializerImpl implements DynatraceInitializer {

    @Override
    public void init() {
        ItvLog.d("DynatraceInitializerImpl", "DynatraceInitializerImpl - Dummy");
    }
}
