package com.sails.engine;

/**
 * Stands in for the indoor map engine's signal-replay progress listener (replay is a no-op).
 */
public interface LocationSignalPlayerListener {
    void onProgressChanged(float percentage, float usedSeconds, float remainedSeconds);
}
