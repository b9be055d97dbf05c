/* Stand-in for the Weex exception that uni-app ships. */
package com.taobao.weex.common;

public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}
