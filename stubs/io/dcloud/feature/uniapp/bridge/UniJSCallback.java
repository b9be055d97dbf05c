/* Stand-in for DCloud's uni-app SDK: hands a result back to the page. */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
