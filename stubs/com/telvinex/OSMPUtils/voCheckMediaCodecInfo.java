// Stand-in for the player SDK: the largest video size the device's decoders report (none known here).
package com.telvinex.OSMPUtils;

public class voCheckMediaCodecInfo {
    public Integer getSupportMaxWidth() { return null; }
    public Integer getSupportMaxHeight() { return null; }
}
