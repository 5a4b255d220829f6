/*
 * Reuses ModelWAPP_LSEA's whole profile, except that it turns private mask on and video screen
 * orientation off.
 */
package com.velvalia.model;

public class ModelWAPP_LSEP extends ModelWAPP_LSEA {
    @Override
    public boolean isSupportPrivateMask() {
        return true;
    }

    @Override
    public boolean isSupportVideoScreenOrientation() {
        return false;
    }

}
