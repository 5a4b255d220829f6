/*
 * Same overrides as ModelDP_D2LR over ModelRVDP_RCS; ModelDP_D2 and ModelDP_D2L build on this
 * class.
 */
package com.velvalia.model;

public class ModelDP_D2R extends ModelRVDP_RCS {
    @Override
    public int[] getRfSensorList() {
        return new int[]{40};
    }
    @Override
    public boolean isSupportBiDirectionalIntercom() {
        return true;
    }
}
