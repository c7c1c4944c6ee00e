/*
 * Holds a mutable pair of float x and y coordinates.
 */
package com.quarovia.ipsmap.ui.widget.ar;

public class PathXY {

    public float x;
    public float y;

}
