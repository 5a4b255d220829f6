package com.velvalia.app02hd;

import android.app.Activity;

/**
 * Base of the sensor-camera and web-account screens. They draw their title in the platform
 * action bar (getActionBar()), so this is a plain framework Activity; the manifest gives these
 * screens a theme that has that action bar.
 */
public class BaseOmgActivity extends Activity {
}
