/*
 * Plain holder pairing a service name with its response data string; the fields are public, so
 * accessors and direct field access see the same values.
 */
package com.uc.channelsdk.activation.export;

public class ActivationServiceResponse {
    public String mServiceName;
    public String mResponseData;

    public String getResponseData() {
        return mResponseData;
    }

    public void setResponseData(String responseData) {
        mResponseData = responseData;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public void setServiceName(String serviceName) {
        mServiceName = serviceName;
    }
}
