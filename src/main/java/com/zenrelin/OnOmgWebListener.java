/*
 * Callbacks for login and enrollment outcomes; failures carry a JswOmgWebFailEnum reason.
 */
package com.zenrelin;

public interface OnOmgWebListener {
    void onLoginSuccess();
    void onLoginFail(JswOmgWebFailEnum error);
    void onEnrollSuccess();
    void onEnrollFail(JswOmgWebFailEnum error);
}
