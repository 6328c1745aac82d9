/*
 * Plain bean describing one service by name, with a message and a match flag;
 * Bridge.updateServiceInfo installs a list of these as the global service list read by the
 * activation code.
 */
package com.uc.channelsdk.activation.export;

public class ActivationServiceInfo {
    private String serviceName;
    private String serviceMessage;
    private boolean shouldMatch;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public boolean isShouldMatch() {
        return shouldMatch;
    }

    public void setShouldMatch(boolean shouldMatch) {
        this.shouldMatch = shouldMatch;
    }

    public String getServiceMessage() {
        return serviceMessage;
    }

    public void setServiceMessage(String serviceMessage) {
        this.serviceMessage = serviceMessage;
    }
}
