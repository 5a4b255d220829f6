/*
 * Changes ModelRVDP_RASR to plain intercom instead of bidirectional and turns security disable
 * back off.
 */
package com.velvalia.model;

public class ModelRVDP_RCSR extends ModelRVDP_RASR {
    @Override
    public boolean isSupportIntercom() {
        return true;
    }

    @Override
    public boolean isSupportBiDirectionalIntercom() {
        return false;
    }

    @Override
    public boolean isSupportSecurityDisable() {
        return false;
    }
}
