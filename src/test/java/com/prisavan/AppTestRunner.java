/*
 * Supplies the Robolectric runner used by every test class here, changing only which classes its
 * sandbox loads itself.
 */
package com.prisavan;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric as the app's host, with the app's own Apache HttpClient (used by the Aliyun gateway
 * client) in place of the legacy org.apache.http classes inside android-all, as on a device.
 * Every test runs with it: Robolectric reuses a sandbox across runners.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // doNotAcquirePackage leaves org.apache.http to the normal test class path instead of
        // Robolectric's instrumenting loader, so the app's own HttpClient classes are found.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http").build();
    }
}
