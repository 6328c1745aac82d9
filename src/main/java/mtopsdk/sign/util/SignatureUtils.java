/*
 * Builds the string to be signed for a gateway request and supplies the MD5 hex helper it uses.
 * buildSignInput reads fixed keys from the request parameter map and hashes the data value with
 * md5Hex. It joins the values with ampersands in a fixed order and returns the result under the
 * single key INPUT. The class keeps no state, so its static methods can be called in any order.
 */
package mtopsdk.sign.util;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import mtopsdk.common.util.StringUtils;
import mtopsdk.common.util.TBSdkLog;

/**
 * 签名工具类
 */
public class SignatureUtils {
        
    // API网关签名参数
    private static final String Sign_UTDID        = "utdid";
    /**
     * These keys must match the parameter map's keys exactly; a key that is absent reads as null.
     */
    private static final String Sign_UID          = "uid";
    private static final String Sign_REQBIZ_EXT   = "reqbiz-ext";
    private static final String Sign_DATA         = "data";
    private static final String Sign_TIMESTAMP    = "t";
    private static final String Sign_API          = "api";
    private static final String Sign_V            = "v";
    private static final String Sign_SID          = "sid";
    private static final String Sign_TTID         = "ttid";
    private static final String Sign_DEVICE_ID    = "deviceId";
    private static final String Sign_LAT          = "lat";
    private static final String Sign_LNG          = "lng";
    private static final String Sign_EXT_DATA     = "extdata";

    /**
     * null转成字符串空("")
     */
    private static String nullToEmpty(String str){
        // Lets an optional field fill an empty slot, so the number of ampersands stays fixed.
        if(str == null){
            return "";
        }
        return str;
    }
    
    /**
     * 
     * 根据数据构建String INPUT
     *    utdId+"&"+uid+"&"+bizExt+"&"+appkey+"&"+MD5(data)+"&"+t+"&"+api+"&"+v+"&"+sid+"&"+ttid+"&"+deviceId+"&"+lat+"&"+lng[+"&"+extData]
     *    
     * @param data reqParamsMap
     */
    public static Map<String, String> buildSignInput(Map<String, String> data, String appKey){
        // A null or empty map yields null rather than a map, so callers must check the result
        // before reading INPUT.
        if(data == null || data.size() < 1){
            return null;
        }
        String utdId = data.get(Sign_UTDID);
        String uid   = data.get(Sign_UID);
        String bizExt = data.get(Sign_REQBIZ_EXT);
        String params = data.get(Sign_DATA);
        String timestamp = data.get(Sign_TIMESTAMP);
        String api = data.get(Sign_API);
        String v   = data.get(Sign_V);
        String sid = data.get(Sign_SID);
        String ttid = data.get(Sign_TTID);
        String deviceId = data.get(Sign_DEVICE_ID);
        String lat      = data.get(Sign_LAT);
        String lng      = data.get(Sign_LNG);
        String extData  = data.get(Sign_EXT_DATA);
        
        // If utdid, uid and reqbiz-ext are all null, the string begins "&&&" followed by the
        // appKey. Without extData there are thirteen fields and twelve ampersands.
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(nullToEmpty(utdId)).append("&");
        strBuilder.append(nullToEmpty(uid)).append("&");
        strBuilder.append(nullToEmpty(bizExt)).append("&");
        strBuilder.append(appKey).append("&");
        // Only the MD5 hex of the data value goes into the string, so any non-blank payload adds
        // exactly 32 characters.
        strBuilder.append(md5Hex(params)).append("&");
        strBuilder.append(timestamp).append("&");
        strBuilder.append(api).append("&");
        strBuilder.append(v).append("&");
        strBuilder.append(nullToEmpty(sid)).append("&");
        strBuilder.append(nullToEmpty(ttid)).append("&");
        strBuilder.append(nullToEmpty(deviceId)).append("&");
        strBuilder.append(nullToEmpty(lat)).append("&");
        strBuilder.append(nullToEmpty(lng));
        // extData adds a fourteenth field only when it is not blank, so a blank value leaves no
        // trailing ampersand.
        if(StringUtils.isNotBlank(extData)){
            strBuilder.append("&");
            strBuilder.append(extData);
        }
        Map<String, String> inputMap = new HashMap<String, String>(2);
        inputMap.put("INPUT", strBuilder.toString());
        return inputMap;
    }

    /**
     * MD5 32位加密
     */
    public static String md5Hex(String input) {
        String resultString = null;
        try {
            // Blank or null input is returned as it is and not hashed, so md5Hex(null) gives null
            // and md5Hex("") gives "".
            if (!StringUtils.isBlank(input)) {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(input.getBytes("utf-8"));
                byte[] bt = md.digest();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < bt.length; i++) {
                    // Masking with 0xFF maps a signed byte to 0 through 255, so byte -1 yields
                    // "ff" instead of a sign-extended value.
                    String s = Integer.toHexString(bt[i]&0xFF);
                    String s2 = "";
                    int length = 2;
                    // Left-pads each byte to two hex digits: 0x0A gives "a", one zero is added,
                    // and the result is "0a". This keeps the 16-byte digest at 32 characters.
                    for(int j=s.length(); j<length;j++){
                        s2 += "0";
                    }
                    s = s2+s;
                    sb.append(s);
                }
                resultString = sb.toString();
            }else {
            	return input;
            }
        } catch (Exception e) {
            // After logging, the method falls through and returns null, because resultString was
            // never set.
            TBSdkLog.e("mtopsdk.SecurityUtils", "[getMd5] compute md5 value failed for source str=" + input, e);
        }

        return resultString;
    }
    
}
