/*
 * Forces doorbell speaker volume and motion tracking true over ModelWAPP_ESR; ModelDC_X2R and
 * ModelDC_X2LR inherit it.
 */
package com.velvalia.model;

public class ModelDC_X1R extends ModelWAPP_ESR
{
    @Override
    public boolean isSupportDoorbellSpeakerVolume() {
        return true;
    }
    @Override
    public boolean isSupportMotionTracking() {
        return true;
    }
}
