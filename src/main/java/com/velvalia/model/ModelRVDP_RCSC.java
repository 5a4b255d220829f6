/*
 * A ModelRVDP_RCSR whose only change is that door lock 1 reports false.
 */
package com.velvalia.model;

public class ModelRVDP_RCSC extends  ModelRVDP_RCSR {
    @Override
    public boolean isSupportDoorLock1() {
        return false; // no lock
    }
}
