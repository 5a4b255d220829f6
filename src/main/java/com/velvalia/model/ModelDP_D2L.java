/*
 * Same as ModelDP_D2: a ModelDP_D2R whose RF sensor list is null.
 */
package com.velvalia.model;

public class ModelDP_D2L extends ModelDP_D2R {

    @Override
    public int[] getRfSensorList() {
        return null;
    }
}
