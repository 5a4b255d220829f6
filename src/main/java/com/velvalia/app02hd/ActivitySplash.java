/*
 * Runs the app's launch screen. It reads notification extras from the launching intent, shows the
 * version name, and on the very first run shows a consent dialog that cannot be dismissed. Once
 * consent is stored, checkPermissions asks for write access to external storage on Android M and
 * later. It keeps asking until access is granted, either by retrying after a pause or through the
 * system settings screen when the denial is permanent. With permission held, a delayed post calls
 * launchMain, which opens ActivityMain directly or first passes a fingerprint check when that
 * setting is on. The static isFirstLaunch flag picks a long or short splash delay and decides
 * whether the version label is shown.
 */
package com.velvalia.app02hd;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.sighthd.R;
import com.lanmelix.FingerprintCallback;
import com.lanmelix.FingerprintVerifyManager;
import com.lorsatec.view.BaseBottomDialog;
import com.lorsatec.view.BaseCenterDialog;
import com.velvalia.web.WebViewActivity;
import com.util.AppManager;
import com.util.LanguageUtil;
import com.util.SPUtils;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class ActivitySplash extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Splash delays in milliseconds. The long one is used while isFirstLaunch is true, and also as
     * the pause before retrying after a permission denial that is not permanent.
     */
    private static final int SPLASH_DISPLAY_TIME_LONG = 3000;
    private static final int SPLASH_DISPLAY_TIME_SHORT = 500;
    /**
     * Set in onCreate from the application's package name, except on the eventType 1 path, which
     * returns before reaching that line.
     */
    public static String packageID;
    /**
     * Event code from the launching intent's EventType extra, or -1 when absent. A value of 1
     * skips the splash steps, and the code is forwarded to ActivityMain together with the other
     * extras.
     */
    private int eventType = -1;
    private String strNotif;
    private String strChannel;
    /**
     * Static, so it lives across splash instances in the same process. launchMain and the
     * permission callbacks clear it, after which the splash uses the short delay and hides the
     * version label.
     */
    public static boolean isFirstLaunch = true;
    public static boolean b_adv_finish = false;

    private String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Only used for the delayed permission retry in onPermissionsDenied. finish clears its pending
     * callbacks so that a queued retry is dropped, and handleMessage is empty because nothing
     * sends it messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            window.setNavigationBarColor(getResources().getColor(R.color.color_main_status_bar));
        }
        setContentView(R.layout.view_splash);
        TextView ver = (TextView) findViewById(R.id.ver);
        // The notification extras are read before the eventType check so that gomain can forward
        // them on the early path too.
        strNotif = getIntent().getStringExtra("Notif");
        eventType = getIntent().getIntExtra("EventType", -1);
        strChannel = getIntent().getStringExtra("Channel");

        Log.d("ActivitySplash", "onCreate, Notif:" + strNotif + " eventType:" + eventType + " strChannel = " + strChannel);

        // EventType 1 bypasses the version label, the consent dialog and the permission check, and
        // goes straight to launchMain, which may still demand a fingerprint.
        if (eventType == 1) {
            ver.setVisibility(View.INVISIBLE);
            launchMain();
            return;
        }

        packageID = getApplicationContext().getPackageName();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // If the package lookup fails, the label keeps the text from the layout.
        try {
            String pkName = this.getPackageName();
            String versionName = this.getPackageManager().getPackageInfo(
                    pkName, 0).versionName;
            if (ver != null) {
                ver.setText(versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (!isFirstLaunch) {
            ver.setVisibility(View.INVISIBLE);
        }

        // isFirst defaults to true, so the consent dialog appears until the user taps agree, which
        // writes false. Later launches go directly to the permission check.
        if ((boolean) SPUtils.getInstance().get("isFirst", true)) {
            loadAwaittingDialog();
        } else {
            checkPermissions();
        }
    }

    /**
     * Marks the first launch as done, then either opens ActivityMain or hands control to a
     * fingerprint prompt whose callbacks decide whether gomain runs.
     */
    private void launchMain() {
        isFirstLaunch = false;

        // When fingerprint unlock is on, the main screen opens only through onSucceeded,
        // onNoneEnrolled or onHwUnavailable. onFailed does nothing, so the splash stays up.
        // onCancel and onUsepwd close the splash.
        if (((boolean) SPUtils.getInstance().get("fingerprint", false))) {
            try {
                new FingerprintVerifyManager.Builder(ActivitySplash.this)
                        .callback(new FingerprintCallback() {
                            @Override
                            public void onSucceeded() {
                                // gomain is posted through runOnUiThread so the activity switch
                                // happens on the main thread, whichever thread delivers the
                                // callback.
                                ActivitySplash.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        gomain();
                                    }
                                });
                            }

                            @Override
                            public void onFailed() {

                            }

                            @Override
                            public void onCancel() {
                                finish();
                            }

                            @Override
                            public void onNoneEnrolled() {
                                // No enrolled fingerprints, or no usable sensor (onHwUnavailable),
                                // turns the setting off for good, so later launches skip verification.
                                Toast.makeText(ActivitySplash.this, getString(R.string.activity_splash_text_0), Toast.LENGTH_SHORT).show();
                                SPUtils.getInstance().put("fingerprint", false);
                                ActivitySplash.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        gomain();
                                    }
                                });
                            }

                            @Override
                            public void onUsepwd() {
                                finish();
                            }

                            @Override
                            public void onHwUnavailable() {
                                onNoneEnrolled();
                            }
                        })
                        .fingerprintColor(ContextCompat.getColor(ActivitySplash.this, R.color.color_main_status_bar))//验证框按钮颜色
                        .cancelTextColor(ContextCompat.getColor(ActivitySplash.this, R.color.color_main_status_bar))//取消按钮颜色
                        .build();
            } catch (Exception e) {
                // A failure while building the prompt is treated like having no enrolled
                // fingerprint: the setting is switched off and the main screen opens.
                e.printStackTrace();
                Toast.makeText(ActivitySplash.this, getString(R.string.activity_splash_text_0), Toast.LENGTH_SHORT).show();
                SPUtils.getInstance().put("fingerprint", false);
                ActivitySplash.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gomain();
                    }
                });
            }
        } else {
            gomain();
        }
    }

    /**
     * Extras are copied only when a Notif string arrived, and Channel and EventType travel with
     * it. An intent that carries EventType but no Notif therefore reaches ActivityMain without any
     * of the three.
     */
    private void gomain() {
        Intent dialogIntent = new Intent(ActivitySplash.this, ActivityMain.class);
        if (strNotif != null) {
            dialogIntent.putExtra("Notif", strNotif);
            dialogIntent.putExtra("Channel", strChannel);
            dialogIntent.putExtra("EventType", eventType);
        }
        startActivity(dialogIntent);
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Uses a fresh Handler rather than the handler field, so finish does not cancel this delayed
     * launch. Example: a first cold start with the permission already held waits 3000 ms; after
     * the user grants the permission, isFirstLaunch is false and the wait is 500 ms.
     */
    private void showSplashorLaunchMain() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                launchMain();
            }
        }, isFirstLaunch ? SPLASH_DISPLAY_TIME_LONG : SPLASH_DISPLAY_TIME_SHORT);
    }

    /**
     * Runtime permission requests exist only from Android M. On older versions, or when write
     * access is already held, control moves straight to the splash delay. Request code 100 returns
     * through onRequestPermissionsResult.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !EasyPermissions.hasPermissions(this, permissions)) {
            EasyPermissions.requestPermissions(
                    this, getString(R.string.activity_splash_text_1), 100, permissions);
        } else {
            showSplashorLaunchMain();
        }
    }

    @Override
    public void finish() {
        // Drops any queued permission retry before the activity finishes.
        handler.removeCallbacksAndMessages(null);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the system settings screen opened by AppSettingsDialog checks the
        // permission again. If it is still missing, the request starts over.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            isFirstLaunch = false;
            checkPermissions();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions reads the grant results and calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The permission request has already kept the user waiting, so the splash then uses the
        // short delay.
        isFirstLaunch = false;
        checkPermissions();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A permanent denial can only be undone in system settings, which reports back through
        // onActivityResult. Otherwise the request is repeated three seconds after each denial.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPermissions();
                }
            }, SPLASH_DISPLAY_TIME_LONG);
        }
    }


    /**
     * Both dialogs are kept in fields so onDestroy can close whichever one is still on screen.
     */
    public BaseBottomDialog mPermissionDialog;
    public BaseCenterDialog mTipsDialog;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed, for instance after the exit
        // prompt calls finish, is dismissed here and its field cleared.
        if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
            mPermissionDialog.dismiss();
            mPermissionDialog = null;
        }
        if (mTipsDialog != null && mTipsDialog.isShowing()) {
            mTipsDialog.dismiss();
            mTipsDialog = null;
        }
    }

    /**
     * 显示权限申明弹窗
     */
    public void loadAwaittingDialog() {
        // The consent dialog ignores back presses and outside taps. The only ways out are the
        // agree button, or the exit prompt behind the cancel button.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_permission_agree, null);
        mPermissionDialog = new BaseBottomDialog(this, dialogView);
        mPermissionDialog.setCanceledOnTouchOutside(false);
        mPermissionDialog.setCancelable(false);
        TextView content = dialogView.findViewById(R.id.tv_content);
        String message = getString(R.string.dialog_permission_agree_text_3);
        if (!LanguageUtil.isEnglish()) {
            SpannableStringBuilder clickString = new SpannableStringBuilder();
            clickString.append(message);
            // Two clickable spans start at the first and last 《 in the message, and each covers
            // six characters. The message must contain a 《 with at least six characters from it
            // onward, or the span bounds fall out of range. Example: a first 《 at index 12 gives a
            // span over indexes 12 to 17. With a single 《, both spans cover the same range.
            int privacyPolicy = message.indexOf("《");
            ClickableSpan privacyPolicyClick = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    Intent intent = new Intent(ActivitySplash.this, WebViewActivity.class);
                    intent.putExtra("url", "file:///android_asset/ServiceAgreement.html");
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.color_main_status_bar));
                    ds.setUnderlineText(false);
                }
            };
            clickString.setSpan(privacyPolicyClick, privacyPolicy, privacyPolicy + 6, 0);

            int agreement = message.lastIndexOf("《");
            ClickableSpan privacyClick = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    Intent intent = new Intent(ActivitySplash.this, WebViewActivity.class);
                    intent.putExtra("url", "file:///android_asset/PrivacyPolicy.html");
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.color_main_status_bar));
                    ds.setUnderlineText(false);
                }
            };
            clickString.setSpan(privacyClick, agreement, agreement + 6, 0);

            content.setMovementMethod(LinkMovementMethod.getInstance());
            content.setText(clickString, TextView.BufferType.SPANNABLE);
        } else {
            SpannableStringBuilder clickString = new SpannableStringBuilder();
            clickString.append(message);
            int privacyPolicyIndex = message.indexOf("《");

            ClickableSpan privacyPolicyClick = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    Intent intent = new Intent(ActivitySplash.this, WebViewActivity.class);
                    intent.putExtra("url", "file:///android_asset/PrivacyNoticeConsentEnglish.html");
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.color_main_status_bar));
                    ds.setUnderlineText(false);
                }
            };
            clickString.setSpan(privacyPolicyClick, privacyPolicyIndex, privacyPolicyIndex + 20, 0);

            int agreement = message.lastIndexOf("《");
            ClickableSpan privacyClick = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    Intent intent = new Intent(ActivitySplash.this, WebViewActivity.class);
                    intent.putExtra("url", "file:///android_asset/PrivacyNoticeConsentEnglish.html");
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.color_main_status_bar));
                    ds.setUnderlineText(false);
                }
            };
            clickString.setSpan(privacyClick, agreement, agreement + 16, 0);
            content.setMovementMethod(LinkMovementMethod.getInstance());
            content.setText(clickString, TextView.BufferType.SPANNABLE);
        }
        Button btn_cancel = dialogView.findViewById(R.id.btn_cancel);
        Button btn_agree = dialogView.findViewById(R.id.btn_agree);
        btn_cancel.setOnClickListener(view -> {
            // 带处理退出操作
            loadFinishTipsDialog();
        });
        btn_agree.setOnClickListener(view -> {
            // Consent is saved before the permission check, so a later launch skips this dialog
            // even if the permission step is interrupted.
            SPUtils.getInstance().put("isFirst", false);
            mPermissionDialog.dismiss();
            checkPermissions();
        });

    }


    /**
     * Confirmation built over the consent dialog. Its cancel button finishes the splash, while its
     * OK button only closes this prompt and leaves the consent dialog in place.
     */
    public void loadFinishTipsDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_finish_tips, null);
        mTipsDialog = new BaseCenterDialog(this, dialogView);

        View btnCancel = dialogView.findViewById(R.id.btnCancel);
        View btnOK = dialogView.findViewById(R.id.btnOK);
        btnCancel.setOnClickListener(view -> {
            finish();
            mTipsDialog.dismiss();
        });
        btnOK.setOnClickListener(view -> {
            mTipsDialog.dismiss();
        });
    }


}
