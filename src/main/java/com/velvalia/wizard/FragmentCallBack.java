package com.velvalia.wizard;

import android.os.Bundle;

/**
 * How a wizard or sensor-setup page reports a step to its host activity: the bundle carries the
 * step under "action" and whatever values that step needs.
 */
public interface FragmentCallBack {
    /**
     * Each call reports one step. FragmentAutoDiscover passes a new or copied bundle every time.
     */
    void fragmentCallBack(Bundle bundle);
}
