package com.cyrano.zaozao;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * The host's part under Robolectric (named in robolectric.properties): Android creates a bound service and
 * hands its binder to the connection; Robolectric hands null unless it is given the binder, so this does it.
 */
public class HostApplication extends ZaoApplication {

    @Override
    public boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Service service = Robolectric.buildService(type, intent).create().get();
            Shadows.shadowOf(this).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return super.bindService(intent, connection, flags);
    }
}
