/*
 * Shows a screen whose back button closes it and whose call button places a phone call to a fixed
 * number. On Android 6.0 and later, the call waits until both the phone-state and call permissions
 * are held; if either is missing, EasyPermissions asks for them first. Its grant callback then
 * re-enters checkPermissions, so the call starts as soon as both are granted, while a denial
 * leaves the screen unchanged.
 */
package com.velvalia.app02hd;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Button;
import android.widget.TextView;

import com.torriza.sighthd.R;
import com.lorsatec.view.BaseActivity;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ActivityNotTwinkleTips extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    private Button img_back;
    private TextView btnCall;

    /**
     * Both entries are checked and requested together, so holding only one of them still counts as
     * missing.
     */
    private String[] permissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_not_twinkle_tips);
        btnCall = (TextView)findViewById(R.id.btn_call);
        img_back = (Button)findViewById(R.id.img_back);
        img_back.setOnClickListener(v -> finish());
        btnCall.setOnClickListener(v -> checkPermissions());

    }

    private void checkPermissions() {
        // Below API 23 these permissions are granted at install time, so the request branch is
        // skipped and the call starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !EasyPermissions.hasPermissions(this, permissions)) {
            // Request code 100 is not checked in the callbacks, so a full grant leads back to
            // checkPermissions.
            EasyPermissions.requestPermissions(this, getString(R.string.activity_splash_text_1), 100, permissions);
        } else {
            Intent intent = new Intent();
            // ACTION_CALL places the call without a dialer confirmation step, which is why
            // CALL_PHONE is needed at all.
            intent.setAction(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + "0000-00000000");
            intent.setData(data);
            startActivity(intent);
        }
    }
    @Override

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the raw result to EasyPermissions, which calls back into onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Re-checks only once both permissions are held; a partial grant does not ask again.
        if (EasyPermissions.hasPermissions(this, permissions)) {
            checkPermissions();
        }
    }

    /**
     * A denial does nothing, so tapping the call button again simply repeats the request.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
