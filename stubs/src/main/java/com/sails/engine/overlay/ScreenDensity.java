package com.sails.engine.overlay;

/**
 * Stands in for the indoor map engine's screen density holder; set by the map view.
 */
public class ScreenDensity {
    public static float density = 1f;
}
