/*
 * Declares a checked exception with no members beyond those inherited from Exception.
 */
package com.vallenex.android.offline.exception;

public class DlUnavailableContentException extends Exception {
}
