package com.quarovia.ipsmap.service;

/**
 * 角度感应
 */
public interface OnBearChangeCallback {

    /**
     * Receives the path bearing, the user heading and their difference, in degrees.
     */
    void bearChange(double pathDegree, double headingDegree, double diffDegree);

}
