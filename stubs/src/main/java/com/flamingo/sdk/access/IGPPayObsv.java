package com.flamingo.sdk.access;

/** Stand-in for the platform's sign-in and billing SDK (not served anywhere); not the real SDK. */
public interface IGPPayObsv {
    void onPayFinish(GPPayResult result);
}
