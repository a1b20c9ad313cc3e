package com.vallenex.android.interfaces;

/**
 * Marker interface for a purchasable TV program.
 */
public interface EpgProgram extends TvProgram, Purchasable {
}
