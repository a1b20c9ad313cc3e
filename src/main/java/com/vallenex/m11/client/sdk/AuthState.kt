/*
 * Authentication state with exactly two values, READY and LOGIN.
 */
package com.vallenex.m11.client.sdk

enum class AuthState {
    READY, LOGIN;
}
