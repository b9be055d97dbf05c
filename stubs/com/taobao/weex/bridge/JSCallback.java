/* Stand-in for the Weex JS callback that uni-app ships: hands a result back to the page. */
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
