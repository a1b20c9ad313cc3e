/*
 * Callback with two release hooks: release() and migrationRelease().
 */
package com.vallenex.android;

public interface SessionExpireListener {
    void release();
    void migrationRelease();
}
