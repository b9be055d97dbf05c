/*
 * Returns the library version as a fixed string written in the code.
 */
package com.torsatra.liveness.utils;

/**
 * Sdk版本工具类
 */
public class VersionUtil {

    public static String getLibVersion() {
        return "1.1.4";
    }

}
