/*
 * Inherits every ModelWAPP_ES answer except three flags it forces true: security disable, motion
 * tracking and doorbell speaker volume.
 */
package com.velvalia.model;

public class ModelDC_X1 extends ModelWAPP_ES
{

    @Override
    public boolean isSupportSecurityDisable() {
        return true;
    }
    @Override
    public boolean isSupportMotionTracking() {
        return true;
    }
    @Override
    public boolean isSupportDoorbellSpeakerVolume() {
        return true;
    }
}
