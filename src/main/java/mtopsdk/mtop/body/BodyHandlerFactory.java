/*
 * Builds the POST body handler from raw bytes, gzip-compressing them only when a positive
 * threshold and a header map are given and the body length reaches that threshold. When
 * compression succeeds, it also writes the compressed length and gzip encoding into the caller's
 * header map, so that map is changed in place; in every other case the plain bytes are wrapped
 * unchanged.
 */
package mtopsdk.mtop.body;

import anetwork.channel.b_2;

import java.util.Map;

import mtopsdk.common.util.TBSdkLog;
import mtopsdk.common.util.GzipUtil;
import mtopsdk.mtop.handler.ByteBodyHandler;

/**
 * 用于构造post发送请求的requestbody
 * 
 * 
 */

public class BodyHandlerFactory {

    /**
     * 构造post发送请求的requestbody
     * @param data 请求数据
     * @param gzipThreshold gzip路由策略(达到该阈值进行gzip运算)
     * @param header 构造post请求的header
     * @return 请求body处理器，data为空时返回null
     */
    public static b_2 createBodyHandler(byte[] data, int gzipThreshold, Map<String, String> header) {
        int bodylength;
        b_2 handler=null;
        byte[] gziped = null;
        // Null or empty data returns null before the header map is touched.
        if(data == null || data.length==0){
            return handler;
        }
        bodylength = data.length;
        //如果需要压缩
        if(gzipThreshold > 0 && header != null){
            // With a threshold of 1024, a 1024-byte body is compressed and a 1023-byte body is
            // sent plain.
            if(bodylength >= gzipThreshold){
                gziped = GzipUtil.gzip(data);
                // A null result from gzip leaves the headers unchanged, so no gzip encoding is
                // advertised for the plain bytes.
                if (gziped != null) {
                    // The length is that of the compressed bytes, because the handler sends those
                    // instead of the original data.
                    header.put("content-length", String.valueOf(gziped.length));
                    header.put("content-encoding", "gzip");
                    handler = new ByteBodyHandler(gziped);

                    if(TBSdkLog.isLogEnable(TBSdkLog.LogEnable.DebugEnable)){
                        TBSdkLog.d("mtopsdk.MtopBodyHandlerFactory", "[createBodyHandler]bodydata length="+bodylength+";gziped bodylength="+gziped.length);
                    }
                }else {
                    //如果压缩失败，采用明文传送
                    handler = new ByteBodyHandler(data);
                    if(TBSdkLog.isLogEnable(TBSdkLog.LogEnable.DebugEnable)){
                        TBSdkLog.d("mtopsdk.MtopBodyHandlerFactory", "[createBodyHandler] gzip bodydata failed. ");
                    }
                }
            }else {
                //如果阈值达不到，采用明文传送
                handler = new ByteBodyHandler(data);
            }
        }else {
            //不需要压缩，采用明文传送
            handler = new ByteBodyHandler(data);
        }
        return handler;
    }
}
