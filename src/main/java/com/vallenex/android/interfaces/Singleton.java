/*
 * Contract for single shared objects: a cleanup() hook plus a Class from hashClass().
 */
package com.vallenex.android.interfaces;

public interface Singleton
{
    void cleanup();
    Class<? extends Singleton> hashClass();
}
