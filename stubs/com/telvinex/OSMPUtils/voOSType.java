// Stand-in for the player SDK: shared native enums; VOOSMP_AUDIO_CODINGTYPE's order is what native expects.
package com.telvinex.OSMPUtils;

public class voOSType {
    public enum VOOSMP_AUDIO_CODINGTYPE {
        VOOSMP_AUDIO_CodingPCM, VOOSMP_AUDIO_CodingAC3, VOOSMP_AUDIO_CodingEAC3, VOOSMP_AUDIO_CodingDOLBY;
        public int getValue() { return ordinal(); }
    }

    public enum VOOSMP_OUTPUT_CONTROL_TYPE {
        VOOSMP_OUTPUT_CONTROL_TYPE_HDCP(0x1), VOOSMP_OUTPUT_CONTROL_TYPE_ANTI_MIRRORING(0x2),
        VOOSMP_OUTPUT_CONTROL_TYPE_ALL_DISPLAY(0x4), VOOSMP_OUTPUT_CONTROL_TYPE_MAX(0);
        private final int value;
        VOOSMP_OUTPUT_CONTROL_TYPE(int value) { this.value = value; }
        public int getValue() { return value; }
        public static VOOSMP_OUTPUT_CONTROL_TYPE valueOf(int value) {
            for (VOOSMP_OUTPUT_CONTROL_TYPE t : values()) if (t.value == value) return t;
            return VOOSMP_OUTPUT_CONTROL_TYPE_MAX;
        }
    }

    public enum VOOSMP_SEI_EVENT_FLAG {
        VOOSMP_FLAG_SEI_EVENT_PIC_TIMING(0x1), VOOSMP_FLAG_SEI_USER_DATA_UNREGISTERED(0x2);
        private final int value;
        VOOSMP_SEI_EVENT_FLAG(int value) { this.value = value; }
        public int getValue() { return value; }
    }
}
