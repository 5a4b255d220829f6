/*
 * Over ModelRVDP_RCS, adds a single-entry RF sensor list and turns back on bidirectional intercom,
 * which that parent switches off.
 */
package com.velvalia.model;

public class ModelDP_D2LR extends ModelRVDP_RCS {

    @Override
    public int[] getRfSensorList() {
        return new int[]{40};
    }

    @Override
    public boolean isSupportBiDirectionalIntercom() {
        return true;
    }
}
