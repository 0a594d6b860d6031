package com.flamingo.sdk.access;

/** Stand-in for the platform's sign-in and billing SDK (not served anywhere); not the real SDK. */
public class GPApiFactory {
    private static final GPApi API = new GPApi();

    public static GPApi getGPApi() {
        return API;
    }
}
