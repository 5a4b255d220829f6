/*
 * Declares no members; GoogleCreateActivity's back button starts it.
 */
package com.zenrelin;

import com.velvalia.app02hd.BaseOmgActivity;

public class GuideGoogleActivity extends BaseOmgActivity {
}
