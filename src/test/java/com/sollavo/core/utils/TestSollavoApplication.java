package com.sollavo.core.utils;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric's test application: SoLoader has no native library folder on the JVM host, so it is
 * put in test mode before the real SollavoApplication starts.
 */
public class TestSollavoApplication extends SollavoApplication {
    @Override
    public void onCreate() {
        // Called before super.onCreate(), so test mode is set when the real start-up runs.
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
