package com.lanmelix;

/**
 * What a fingerprint check tells its caller.
 */
public interface FingerprintCallback {
    void onSucceeded();

    void onFailed();

    void onCancel();

    void onNoneEnrolled();

    void onUsepwd();

    /**
     * Reported both below Android M and when no fingerprint sensor is found.
     */
    void onHwUnavailable();
}
