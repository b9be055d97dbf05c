/*
 * Stand-in for the Weex engine that uni-app ships: it keeps each module class under its JS name,
 * so that the host can create a module by that name.
 */
package com.taobao.weex;

import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> modules = new HashMap<>();

    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) throws WXException {
        if (moduleName == null || moduleName.isEmpty() || moduleClass == null) {
            throw new WXException("Invalid module: " + moduleName);
        }
        modules.put(moduleName, moduleClass);
        return true;
    }

    /** The class registered under moduleName, or null: what the host creates the JS module from. */
    public static Class<? extends WXModule> getModuleClass(String moduleName) {
        return modules.get(moduleName);
    }

    public static abstract class DestroyableModule extends WXModule {
        public abstract void destroy();
    }
}
