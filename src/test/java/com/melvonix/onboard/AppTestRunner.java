package com.melvonix.onboard;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import stubs.wordpress.WordpressServer;

/**
 * Starts each test with a fresh copy of the WordPress replacement's seed, before the Application
 * fetches from it. Robolectric keeps one class loader for all tests, so the app's singletons would
 * outlive the Application they were made for; after each test's Application has terminated, they
 * are cleared.
 */
public class AppTestRunner extends RobolectricTestRunner {
    private static final String[] SINGLETONS = {
            "com.melvonix.onboard.api.WordpressAPI", "com.melvonix.onboard.model.DaoManager",
            "com.melvonix.onboard.model.User", "com.melvonix.onboard.util.OBDBeaconManager",
            "com.melvonix.network.volley.APTVolleyImageUtils", "com.melvonix.util.location.APTLocationManager",
            "com.melvonix.util.mediapicker.APTMediaPicker"};

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The server stays outside the sandbox, so tests and runner share one instance.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubs.wordpress").build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        WordpressServer.start(8080).reset();
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        super.afterTest(method, bootstrappedMethod);
        try {
            for (String name : SINGLETONS) {
                for (Field field : bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass(name).getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
