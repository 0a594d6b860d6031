/* Stand-in for the platform's sign-in and billing SDK (not served anywhere); not the real SDK. */
package com.flamingo.sdk.access;

public interface IGPExitObsv {
    void onExitFinish(GPExitResult result);
}
