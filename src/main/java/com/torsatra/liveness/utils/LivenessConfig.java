/*
 * Process-wide liveness settings held in static fields with plain setters and getters, shared by
 * every caller. getActionOrder is the one computed value. It turns actionSequence into digits,
 * shuffles them when shuffle is set and keeps the first actionsNum of them.
 */
package com.torsatra.liveness.utils;

import java.util.Random;

public final class LivenessConfig {

    // 是否打开活体检测
    private static boolean enabled = true;
    // 活体检测动作的顺序
    private static String actionSequence = "1279";
    // 是否随机
    private static boolean shuffle = true;
    // 动作执行序列个数
    private static String actionsNum = "3";
    // 重试次数
    private static int maxAttempts = 8;
    // 活体检测超时时间 默认 60秒
    private static int timeoutSeconds = 60;
    // 是否显示文字提示信息, 默认显示
    private static boolean showTips = true;
    // UI界面自定义配置
    private static UIConfig uiConfig;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        LivenessConfig.enabled = enabled;
    }

    public static void setActionsNum(String actionsNum) {
        LivenessConfig.actionsNum = actionsNum;
    }

    public static int getMaxAttempts() {
        return maxAttempts;
    }

    public static void setMaxAttempts(int count) {
        maxAttempts = count;
    }

    public static void setShowTips(boolean show) {
        showTips = show;
    }

    /**
     * Stored as given, with no range check.
     */
    public static void setTimeoutSeconds(int timeouts) {
        timeoutSeconds = timeouts;
    }

    public static int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public static void setActionSequence(String seq) {
        actionSequence = seq;
    }

    public static boolean isShowTips() {
        return showTips;
    }

    /**
     * Each character of the sequence, after spaces are removed, must be a digit; any other
     * character makes parseInt throw.
     */
    public static int[] getActionOrder() {
        int[] arrays = null;
        if (CheckUtil.isNotEmpty(actionSequence)) {
            String sequence = actionSequence.trim().replace(" ", "");
            arrays = new int[sequence.length()];
            for (int i = 0; i < arrays.length; i++) {
                arrays[i] = Integer.parseInt(sequence.substring(i, i + 1));
            }
        }

        // A Fisher-Yates shuffle with a new Random on each call, so each order is equally likely
        // and calls differ.
        if (shuffle) {
            Random rand = new Random();
            for (int i = arrays.length - 1; i >= 0; i--) {
                int randomIndex = rand.nextInt(i + 1);
                int temp = arrays[randomIndex];
                arrays[randomIndex] = arrays[i];
                arrays[i] = temp;
            }
        }

        // 取前actionsNum个
        if (!actionsNum.equals("-1")) {
            // "-1" keeps all actions. Otherwise the first actionsNum are kept: "1279" shuffled to
            // 7,1,9,2 with "3" gives 7,1,9. A count larger than the sequence length returns the
            // whole array unchanged.
            int actionsNumInt = Integer.parseInt(actionsNum);
            int[] newArrays = new int[actionsNumInt];
            if (actionsNumInt <= arrays.length) {
                for (int i = 0; i < actionsNumInt; i++) {
                    newArrays[i] = arrays[i];
                }
                arrays = newArrays;
            }
        }

        return arrays;
    }

    public static void setUiConfig(UIConfig config) {
        uiConfig = config;
    }

    public static UIConfig getUiConfig() {
        return uiConfig;
    }

}
