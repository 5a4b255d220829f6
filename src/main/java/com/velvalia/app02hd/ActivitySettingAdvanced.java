package com.velvalia.app02hd;

import android.os.Bundle;

import com.lorsatec.view.BaseActivity;

/**
 * The camera's advanced settings, opened from {@link ActivitySetting} once the admin password is
 * accepted, for the camera at "P2PDev_index" of ActivityMain.ms_devs. Only what ActivitySetting
 * needs of it is here: the screen itself is not yet in the build.
 */
public class ActivitySettingAdvanced extends BaseActivity {
    int m_curIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_curIndex = getIntent().getIntExtra("P2PDev_index", -1);
    }
}
