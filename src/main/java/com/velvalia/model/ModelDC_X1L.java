/*
 * Reports the same three true flags as ModelDC_X1 but extends ModelWAPP_ES directly, so changes to
 * ModelDC_X1 do not reach it.
 */
package com.velvalia.model;

public class ModelDC_X1L extends ModelWAPP_ES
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
