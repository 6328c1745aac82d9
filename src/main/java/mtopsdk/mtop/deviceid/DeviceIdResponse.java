/*
 * Wraps the device id API response so that the generic data accessor returns the typed result.
 */
package mtopsdk.mtop.deviceid;

import mtopsdk.mtop.domain.BaseResponse;

/**
 * deviceId接口返回对象
 */
public class DeviceIdResponse extends BaseResponse {

    private DeviceIdResponseData result;

    /**
     * Gives callers that only know the base response type the same object that getResult returns.
     */
    @Override
    public Object getData() {
        return getResult();
    }

    public DeviceIdResponseData getResult() {
        return result;
    }

}
