/* Stand-in for the platform's sign-in and billing SDK (not served anywhere); not the real SDK. */
package com.flamingo.sdk.access;

public class GPApiFactory {
    private static final GPApi API = new GPApi();

    public static GPApi getGPApi() {
        return API;
    }
}
