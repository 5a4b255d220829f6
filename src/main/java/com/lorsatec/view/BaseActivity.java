package com.lorsatec.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

/**
 * Base of the app's screens: each screen draws its own title bar, so the window has none.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A screen that sets its content before calling up (the event list) has its window made already.
        if (getWindow().peekDecorView() == null)
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
