/* Stand-in for the platform's sign-in and billing SDK (not served anywhere); not the real SDK. */
package com.flamingo.sdk.access;

public class GPExitResult {
    public int mResultCode;

    public GPExitResult(int code) {
        mResultCode = code;
    }
}
