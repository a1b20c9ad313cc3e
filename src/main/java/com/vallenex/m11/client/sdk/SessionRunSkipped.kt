package com.vallenex.m11.client.sdk

/*
 *  Unlock skipped Collections.
 */
internal fun Session.runSkipped(skipped: List<String>) = skipped.filter(sessionLocks::remove)
