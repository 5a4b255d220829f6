/*
 * Declares no members; HomeWifiSelActivity's Next button starts it.
 */
package com.zenrelin;

import com.velvalia.app02hd.BaseOmgActivity;

public class GuideOnActivity extends BaseOmgActivity {
}
