/*
 * Holds the request fields for the device id API call. The API name and version "4.0" are preset,
 * and the encoding, session, POST and retry flags all start false. Every identity, location and
 * extra-data field starts null until the caller sets it.
 */
package mtopsdk.mtop.deviceid;

import mtopsdk.mtop.domain.RequestDataObject;

/**
 * AndroidDeviceId请求参数对象类
 */
public class DeviceIdParams implements RequestDataObject {
    public String apiName    = "mtop.sys.newDeviceId";
    public String VERSION    = "4.0";
    public boolean needEcode = false;
    public boolean needSession = false;
    public boolean isPost   = false;
    public boolean isRetry = false;
    
    public String utdid     = null;
    public String imei      = null;
    public String imsi      = null;
    public String sid      = null;
    public String ttid     = null;
    public String deviceId = null;
    public String lat      = null;
    public String lng      = null;
    public String extData  = null;
        
    public String sessionId = null;
    public String appKey  = null;
    
}
