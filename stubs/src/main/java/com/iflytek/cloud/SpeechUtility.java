// Stand-in for the speech SDK's SpeechUtility (a plain stand-in for the speech SDK's internals).
package com.iflytek.cloud;

import com.iflytek.cloud.thirdparty.AbstractSpeechEngine.EngineMode;

/** The process-wide utility holding the engine mode; none until one is set. */
public class SpeechUtility {
    private static SpeechUtility utility;

    private final EngineMode engineMode;

    public SpeechUtility(EngineMode engineMode) {
        this.engineMode = engineMode;
    }

    /** Installs the utility (null removes it). */
    public static synchronized void setUtility(SpeechUtility u) {
        utility = u;
    }

    public static synchronized SpeechUtility getUtility() {
        return utility;
    }

    public EngineMode getEngineMode() {
        return engineMode;
    }
}
