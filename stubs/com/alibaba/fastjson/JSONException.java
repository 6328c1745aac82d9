/* Stand-in for fastjson's JSONException (see JSON.java): an unchecked parse/write failure. See README,
 * "Stand-ins". */
package com.alibaba.fastjson;

public class JSONException extends RuntimeException {

    public JSONException(String message) {
        super(message);
    }

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
