/*
 * Runs as the test Application so that bound services behave as on a device. Each bindService call
 * builds and creates the named service through Robolectric. It then registers the binder from
 * onBind with the shadow application, so the connection receives a real binder. After every test,
 * AppRun.end tears down what that test launched.
 */
package com.cyrano.zaozao;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;

import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.TestLifecycleApplication;

/**
 * The host's part under Robolectric (named in robolectric.properties): Android creates a bound service and
 * hands its binder to the connection; Robolectric hands null unless it is given the binder, so this does it.
 * And as the process would end after a test, the test's activities are destroyed (AppRun.end).
 */
public class HostApplication extends ZaoApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        // Runs after each test method, so activities launched by one test are gone before the next
        // test starts.
        AppRun.end();
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        try {
            // The intent must name an explicit component. A null component throws
            // NullPointerException, and a class that is no Service fails asSubclass with
            // ClassCastException.
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Service service = Robolectric.buildService(type, intent).create().get();
            Shadows.shadowOf(this).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // The binder is registered before delegating, because the shadow's bindService hands the
        // connection whatever was registered for that component.
        return super.bindService(intent, connection, flags);
    }
}
