/*
 * Top-level constants: a debug switch, off, and a debug channel identifier.
 */
package com.vallenex.android.remotescheduler

val LOCAL_DEBUG = false
val debugChannel = "I5PXxpMTam3PpZlMK_8iFA"
