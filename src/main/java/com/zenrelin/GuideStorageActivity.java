/*
 * Declares no members; confirming HomeWifiSelActivity's skip dialog starts it.
 */
package com.zenrelin;

import com.velvalia.app02hd.BaseOmgActivity;

public class GuideStorageActivity extends BaseOmgActivity {
}
