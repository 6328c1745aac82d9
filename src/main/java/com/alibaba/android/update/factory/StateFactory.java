/*
 * Builds the update state objects for the service lookup: createState turns one of three
 * service-type strings into a new state instance, and the constructor hands the context to init.
 */
package com.alibaba.android.update.factory;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.common.ServiceFactory;
import com.alibaba.android.update.state.DownloadedState;
import com.alibaba.android.update.state.DownloadingState;
import com.alibaba.android.update.state.UndownloadState;

/**
 * Creates the update state objects by service type.
 */
public class StateFactory extends ServiceFactory {

    public StateFactory(Context context) {
        super(null);
        init(context);
    }

    @Override
    protected Object createState(String serviceType) {
        // TextUtils.equals is null-safe, so a null or unknown serviceType returns null rather than
        // throwing; for example "downloading_state_service" yields a new DownloadingState on each
        // call.
        return TextUtils.equals(serviceType, "undownload_state_service")
                ? new UndownloadState()
                : TextUtils.equals(serviceType, "downloading_state_service")
                    ? new DownloadingState()
                    : TextUtils.equals(serviceType, "downloaded_state_service")
                            ? new DownloadedState() : null;
    }
}
