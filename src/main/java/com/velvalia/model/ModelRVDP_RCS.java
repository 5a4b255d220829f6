/*
 * Switches ModelRVDP_RASR to plain intercom without bidirectional, drops door lock 1, and supplies
 * a four-code chime duration list.
 */
package com.velvalia.model;

public class ModelRVDP_RCS extends ModelRVDP_RASR {
    @Override
    public byte[] getExtDoorChimeDuringList() {
        return new byte[]{0,1,3,5};
    }
    @Override
    public boolean isSupportIntercom() {
        return true;
    }

    @Override
    public boolean isSupportDoorLock1() {
        return false;
    }

    @Override
    public boolean isSupportBiDirectionalIntercom() {
        return false;
    }

}
