package com.vallenex.m11.client.sdk;

public final class R {
    private R() {}
}
