package com.quarovia.ipsmap.ui.widget.wheelview;

/**
 * The interface allows you to see some information of the internal state of library when you set debugging mode on
 */
public interface IDebug {
    /**
     * Turns debug mode on or off
     *
     * @param debug debug mode on or off
     */
    void setDebug(boolean debug);
}
