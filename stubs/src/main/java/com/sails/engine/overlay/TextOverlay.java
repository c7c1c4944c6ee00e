/*
 * Keeps a label's text, fill and stroke paints, each replaceable after construction.
 */
package com.sails.engine.overlay;

import android.graphics.Paint;

import com.sails.engine.core.model.GeoPoint;

/**
 * Stands in for the indoor map engine's text label on the map (not drawn).
 */
public class TextOverlay extends OverlayItem {
    private String text;
    private Paint paintFill;
    private Paint paintStroke;

    public TextOverlay(GeoPoint geoPoint, String text, Paint paintFill, Paint paintStroke) {
        super(geoPoint);
        this.text = text;
        this.paintFill = paintFill;
        this.paintStroke = paintStroke;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPaintFill(Paint paintFill) {
        this.paintFill = paintFill;
    }

    public void setPaintStroke(Paint paintStroke) {
        this.paintStroke = paintStroke;
    }
}
