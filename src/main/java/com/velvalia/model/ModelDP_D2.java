/*
 * Behaves as ModelDP_D2R except getRfSensorList returns null, which callers must check before use.
 */
package com.velvalia.model;

public class ModelDP_D2 extends ModelDP_D2R {

    @Override
    public int[] getRfSensorList() {
        return null;
    }
}
