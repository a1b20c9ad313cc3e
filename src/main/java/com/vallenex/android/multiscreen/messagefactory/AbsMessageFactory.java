/*
 * Empty base class that the JSON and pipe message factories extend.
 */
package com.vallenex.android.multiscreen.messagefactory;

public abstract class AbsMessageFactory {
}
