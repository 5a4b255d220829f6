/*
 * Starts from ModelWAPP_ESR and forces doorbell speaker volume and motion tracking to true.
 */
package com.velvalia.model;

public class ModelDC_X1LR extends ModelWAPP_ESR{
    @Override
    public boolean isSupportDoorbellSpeakerVolume() {
        return true;
    }
    @Override
    public boolean isSupportMotionTracking() {
        return true;
    }
}
