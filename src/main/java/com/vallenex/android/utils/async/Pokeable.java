/*
 * Contract for objects that can be poked, either plainly or with a Pipeline priority.
 */
package com.vallenex.android.utils.async;

public interface Pokeable {
    void poke();
    void poke(final Pipeline.Priority priority);
}
