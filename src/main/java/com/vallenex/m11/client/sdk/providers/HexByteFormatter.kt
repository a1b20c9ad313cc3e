package com.vallenex.m11.client.sdk.providers

// Formats a byte as two hex digits, zero-padded.
private val HexByteFormatter: (UByte) -> CharSequence = {
    it.toString(16).padStart(2, '0')
}
