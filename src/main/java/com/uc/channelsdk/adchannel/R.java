package com.uc.channelsdk.adchannel;

public final class R {
    public static final class string {
        public static final int adclient_res = 0x7f07001f;
        public static final int adhost_res = 0x7f070020;
    }
}
