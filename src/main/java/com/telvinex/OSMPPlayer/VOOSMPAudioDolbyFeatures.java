/*
 * Holds Dolby audio settings as public mutable fields, each with a matching getter and setter,
 * plus three enums that pair each option with the integer returned by getValue. A new instance
 * starts with the headphone end point, postprocessing on, single input mode, program disabled, JOC
 * and dual mixing off, and a dialogue enhancement level and mixing balance of zero. Only
 * VOOSMPDolbyProgram maps an integer back to a constant, and unknown integers fall back to
 * PROGRAM_DISABLE.
 */
package com.telvinex.OSMPPlayer;

public class VOOSMPAudioDolbyFeatures {
    /**
     * end point options
     */
    public enum VOOSMPDolbyEndPoint {
        STEREO_SPEAKER(1),
        STEREO_HEADPHONE(2);

        private static final VOOSMPDolbyEndPoint[] values = values();
        private int value;

        VOOSMPDolbyEndPoint(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * dolby audio mode
     */
    public static enum VOOSMPDolbyInputMode {
        SINGLE(0),
        DUAL(1);

        private int value;

        VOOSMPDolbyInputMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * dolby program number
     */
    public static enum VOOSMPDolbyProgram {
        PROGRAM_1(1),
        PROGRAM_2(2),
        PROGRAM_3(3),
        /**
         * PROGRAM_DISABLE maps to 0 and serves both as the fallback of valueOf(int) and as the
         * default of the program field.
         */
        PROGRAM_DISABLE(0);

        /**
         * values() returns a fresh array clone on every call, so valueOf(int) scans this single
         * cached copy instead.
         */
        private static final VOOSMPDolbyProgram[] values = values();
        private int value;

        VOOSMPDolbyProgram(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear scan comparing getValue against the argument. For example, valueOf(2) returns
         * PROGRAM_2, while valueOf(7) or any other unmatched value returns PROGRAM_DISABLE instead
         * of throwing, unlike the generated valueOf(String).
         */
        public static VOOSMPDolbyProgram valueOf(int value) {
            for (int i = 0; i < values.length; i++) {
                if (values[i].getValue() == value) {
                    return values[i];
                }
            }
            return PROGRAM_DISABLE;
        }
    }

    /**
     * end point type, default is VOOSMPDolbyEndPoint.STEREO_HEADPHONE
     */
    public VOOSMPDolbyEndPoint endPoint = VOOSMPDolbyEndPoint.STEREO_HEADPHONE;
    /**
     * Dolby postprocessing, default is true
     */
    public boolean postprocessing = true;
    /**
     * Dialogue enhancement level
     */
    public int dialogueEnhancementLevel = 0;
    /**
     * Enable dual audio decoding and mixing
     */
    public boolean dualDecodingAndMixing = false;
    /**
     * Dual audio decoding and mixing balance
     */
    public int mixingBalance = 0;
    /**
     * available modes are SINGLE,DUAL
     */
    public VOOSMPDolbyInputMode inputMode = VOOSMPDolbyInputMode.SINGLE;
    /**
     * Selected Dolby program, default is PROGRAM_DISABLE
     */
    public VOOSMPDolbyProgram program = VOOSMPDolbyProgram.PROGRAM_DISABLE;
    /**
     * Enable JOC mode
     */
    public boolean enableJOC = false;

    public VOOSMPDolbyEndPoint getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(VOOSMPDolbyEndPoint endPoint) {
        this.endPoint = endPoint;
    }

    public boolean isPostprocesing() {
        return postprocessing;
    }

    public void setPostprocessing(boolean postprocessing) {
        this.postprocessing = postprocessing;
    }

    public int getDialogueEnhancementLevel() {
        return dialogueEnhancementLevel;
    }

    /**
     * Stored without a range check, so any int, negative included, is kept as given.
     */
    public void setDialogueEnhancementLevel(int dialogueEnhancementLevel) {
        this.dialogueEnhancementLevel = dialogueEnhancementLevel;
    }

    public boolean isDualDecodingAndMixing() {
        return dualDecodingAndMixing;
    }

    public void setDualDecodingAndMixing(boolean dualDecodingAndMixing) {
        this.dualDecodingAndMixing = dualDecodingAndMixing;
    }

    public int getMixingBalance() {
        return mixingBalance;
    }

    /**
     * Stored without a range check, so any int, negative included, is kept as given.
     */
    public void setMixingBalance(int mixingBalance) {
        this.mixingBalance = mixingBalance;
    }

    public VOOSMPDolbyInputMode getInputMode() {
        return inputMode;
    }

    public void setInputMode(VOOSMPDolbyInputMode inputMode) {
        this.inputMode = inputMode;
    }

    public VOOSMPDolbyProgram getProgram() {
        return program;
    }

    /**
     * Stores the reference as given, null included, and does not restore PROGRAM_DISABLE.
     */
    public void setProgram(VOOSMPDolbyProgram program) {
        this.program = program;
    }

    public boolean getEnableJOC() {
        return enableJOC;
    }

    public void setEnableJOC(boolean enable) {
        this.enableJOC = enable;
    }

}
