/*
 * Offers a button that places a phone call to a fixed number, first making sure both listed phone
 * permissions are granted. The EasyPermissions library requests them and routes the system's
 * answer back into the granted callback. That callback retries the call through the same check.
 */
package com.velvalia.app02hd;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torriza.sighthd.R;
import com.lorsatec.view.BaseActivity;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ActivityHelpfulTips extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private TextView btnCall;
    private Button img_back;
    /**
     * Both permissions must be held before the call is started.
     */
    private String[] permissions = new String[] {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helpful_tips);
        btnCall = findViewById(R.id.btn_call);
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener((view) -> {
            finish();
        });
        btnCall.setOnClickListener( (view) -> {
            checkPermissions();
        });
    }

    private void checkPermissions() {
        // Before Android M permissions are granted at install time, so the call is placed without
        // any runtime check.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || EasyPermissions.hasPermissions(this,
                permissions)) {
            Intent intent = new Intent();
            // The CALL action dials immediately without showing the dialer, which is why the
            // CALL_PHONE permission is needed.
            intent.setAction("android.intent.action.CALL");
            intent.setData(Uri.parse("tel:0000-12345678"));
            startActivity(intent);
        } else {
            // Request code 100 is passed back unchanged in the permission callbacks.
            EasyPermissions.requestPermissions(this,
                    getString(R.string.activity_splash_text_1), 100, permissions);
        }
    }
    //----------权限
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handing the raw result to EasyPermissions is what triggers onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The granted list may hold only one of the two permissions, so all are rechecked before
        // retrying the call.
        if (EasyPermissions.hasPermissions(this, permissions)) {
            checkPermissions();
        }
    }

    /**
     * A denial does nothing; tapping the button again requests the permissions again.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
