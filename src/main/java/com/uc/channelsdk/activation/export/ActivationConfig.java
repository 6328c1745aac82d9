/*
 * Holds the activation SDK's settings on top of the base SDKConfig: back-button colours, whether
 * the activation request is sent manually, and whether it is sent in several segments.
 * Bridge.initialize stores the instance globally, and Bridge reads the two flags later to decide
 * when a request goes out.
 */
package com.uc.channelsdk.activation.export;

import com.uc.channelsdk.base.export.SDKConfig;

public class ActivationConfig extends SDKConfig {

    private int backBtnBgColor;
    private int backBtnFgColor;
    private boolean requestMultiSegment;
    private boolean activationRequestManual;

    public ActivationConfig(String appKey) {
        super(appKey);
        // Manual sending is on by default, so Bridge.initSession does not send by itself; the host
        // must call Bridge.onReadyToSendActivationRequest unless this is set to false.
        activationRequestManual = true;
        backBtnBgColor = -570466024;
        backBtnFgColor = 0xffffffff;
    }

    public int getBackBtnBgColor() {
        return backBtnBgColor;
    }

    public void setBackBtnBgColor(int backBtnBgColor) {
        this.backBtnBgColor = backBtnBgColor;
    }

    public int getBackBtnFgColor() {
        return backBtnFgColor;
    }

    public void setBackBtnFgColor(int backBtnFgColor) {
        this.backBtnFgColor = backBtnFgColor;
    }

    public boolean isActivationRequestManual() {
        return activationRequestManual;
    }

    public void setActivationRequestManual(boolean activationRequestManual) {
        this.activationRequestManual = activationRequestManual;
    }

    public void setRequestMultiSegment(boolean enabled) {
        this.requestMultiSegment = enabled;
    }

    public boolean isRequestMultiSegment() {
        return requestMultiSegment;
    }
}
