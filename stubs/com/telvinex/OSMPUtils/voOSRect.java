// Stand-in for the player SDK: a rectangle in the native engine's coordinates.
package com.telvinex.OSMPUtils;

public interface voOSRect {
    int Left();
    int Top();
    int Right();
    int Bottom();
}
