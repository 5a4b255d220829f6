/*
 * Extends ModelDC_X1 with private mask and instant alarm support and fixed siren lists, volumes 0
 * to 5 and durations 15, 30 and 60, each call building a fresh array.
 */
package com.velvalia.model;

public class ModelDC_X2 extends ModelDC_X1 {
    @Override
    public boolean isSupportPrivateMask() {
        return true;
    }
    @Override
    public boolean isSupportInstantAlarm() {
        return true;
    }
    @Override
    public boolean isSupportMotionTracking() {
        return true;
    }
    @Override
    public int[] getSirenVolumeList() {
        return new int[]{0,1,2,3,4,5};
    }
    @Override
    public int[] getSirenDuringList() {
        return new int[]{15, 30, 60};
    }
}
