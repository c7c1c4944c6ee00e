package com.quarovia.ipsmap.service;

/**
 * 角度感应
 */
public interface OnBearChangeCallback {

    /**
     * Receives the three axis values of each orientation reading.
     */
    void bearChange(double x, double y, double z);

}
