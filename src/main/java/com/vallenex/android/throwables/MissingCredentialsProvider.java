/*
 * Checked exception with a reason; EdgeCommError maps it to the empty message resource.
 */
package com.vallenex.android.throwables;

public class MissingCredentialsProvider extends Exception {
    public MissingCredentialsProvider(String reason) {
        super(reason);
    }
}
