/*
 * Declares a single initialization hook, init(), which implementations run when asked to start.
 */
package com.vallenex.android.third_party.dynatrace;

public interface DynatraceInitializer {

    void init();
}
