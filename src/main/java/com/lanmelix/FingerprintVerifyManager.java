/*
 * Runs one fingerprint check through the system fingerprint service and reports the outcome to the
 * caller's FingerprintCallback. build() creates the manager, and its constructor calls verify at
 * once, so every setting must be made on the Builder first. verify first rules out a failed
 * version check, missing hardware and no enrolled fingers. It then shows a dialog the user can't
 * dismiss by back or outside touch, and starts authentication. The dialog's cancel button and the
 * authentication callbacks share the cancellation signal and the dialog field. A success dismisses
 * the dialog, while a failed match or a non-cancel error reports onFailed and leaves the dialog
 * up.
 */
package com.lanmelix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import com.lanmelix.uitls.AndrVersionUtil;
import com.lanmelix.uitls.CipherHelper;
import com.torriza.sighthd.R;

/**
 * Checks the user's fingerprint through the system's fingerprint service and reports the outcome
 * to a {@link FingerprintCallback}. The check starts when the builder builds.
 */
public class FingerprintVerifyManager {

    private final Activity activity;
    private final FingerprintCallback callback;
    /**
     * Fill colour of the round icon; if it is never set on the Builder it stays 0, which is fully
     * transparent.
     */
    private final int fingerprintColor;
    private final int cancelTextColor;
    /**
     * Set in verify just after the dialog is shown; the dialog's cancel button stops the running
     * authentication through it.
     */
    private CancellationSignal cancellationSignal;
    private AlertDialog dialog;

    private FingerprintVerifyManager(Builder builder) {
        activity = builder.activity;
        callback = builder.callback;
        fingerprintColor = builder.fingerprintColor;
        cancelTextColor = builder.cancelTextColor;
        // The check starts inside construction, so the early outcomes (hardware unavailable, none
        // enrolled) reach the callback before build() returns. The callback is called without a
        // null check, so it must be set on the Builder.
        verify();
    }

    private void verify() {
        // When the version check fails, the only thing that happens is onHwUnavailable; no dialog
        // is shown.
        if (!AndrVersionUtil.isAboveAndrM()) {
            callback.onHwUnavailable();
            return;
        }
        FingerprintManager manager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
        if (manager == null || !manager.isHardwareDetected()) {
            callback.onHwUnavailable();
            return;
        }
        if (!manager.hasEnrolledFingerprints()) {
            callback.onNoneEnrolled();
            return;
        }
        FingerprintManager.CryptoObject crypto = null;
        try {
            crypto = new FingerprintManager.CryptoObject(new CipherHelper().createCipher());
        } catch (Exception e) {
            // Without a keystore the check still runs, only without a crypto object.
        }
        // The dialog must exist before authentication starts, because the success callback
        // dismisses it through the dialog field.
        showDialog();
        cancellationSignal = new CancellationSignal();
        // The crypto object is passed only when it holds a cipher, and null otherwise, which the
        // service accepts as a check without crypto. The flags argument must be 0.
        manager.authenticate(crypto != null && crypto.getCipher() != null ? crypto : null, cancellationSignal, 0,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        dialog.dismiss();
                        callback.onSucceeded();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // The finger didn't match, but the service keeps listening, so the dialog
                        // stays and the user can try again.
                        callback.onFailed();
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        // The cancel button calls cancellationSignal.cancel() and has already
                        // reported onCancel, so a CANCELED error is not reported a second time.
                        // Other errors, such as lockout, report onFailed, and the dialog stays
                        // shown.
                        if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                            callback.onFailed();
                        }
                    }
                }, null);
    }

    private void showDialog() {
        TextView icon = new TextView(activity);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(fingerprintColor);
        // 160 by 160 px is the drawable's intrinsic size; the TextView has no text, so this circle
        // is all it shows.
        circle.setSize(160, 160);
        icon.setBackground(circle);
        icon.setGravity(Gravity.CENTER_HORIZONTAL);
        // Because the dialog is not cancelable, the negative button is the user's only way out
        // short of a match.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.fingerprint_verify_title)
                .setView(icon)
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        cancellationSignal.cancel();
                        callback.onCancel();
                    }
                })
                .show();
        // The button only exists after show(), so its colour is set here; a colour left at 0 on
        // the Builder makes the cancel text invisible.
        Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (cancel != null) {
            cancel.setTextColor(cancelTextColor);
        }
    }

    /**
     * Collects the settings; the activity is required, and build() starts the check at once.
     */
    public static class Builder {
        private final Activity activity;
        private FingerprintCallback callback;
        private int fingerprintColor;
        private int cancelTextColor;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder callback(FingerprintCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder fingerprintColor(int color) {
            this.fingerprintColor = color;
            return this;
        }

        public Builder cancelTextColor(int color) {
            this.cancelTextColor = color;
            return this;
        }

        public FingerprintVerifyManager build() {
            return new FingerprintVerifyManager(this);
        }
    }
}
