/*
 * Plain holder for nine UI style settings stored as text. Colours and sizes stay strings, with no
 * parsing or checks here, and any unset value is null. Being Serializable lets a whole config
 * travel as a Bundle or Intent extra. LivenessConfig keeps the current one through setUiConfig.
 */
package com.torsatra.liveness.utils;

import java.io.Serializable;

/**
 *
 * 自定义UI样式
 *
 */
public class UIConfig implements Serializable {

    // 导航条标题文字
    private String navTitle;

    // 导航条标题文字颜色
    private String navTitleColor;

    // 导航条标题文字大小
    private String navTitleSize;

    // 导航条背景颜色
    private String navBgColor;

    // 检测区域底部背景颜色
    private String bottomAreaBgColor;

    // 操作提示文字颜色
    private String noticeTextColor;

    // 操作提示文字大小
    private String noticeTextSize;

    // 环形进度条颜色
    private String roundProgressColor;

    // 操作区域背景颜色
    private String roundBgColor;

    /**
     * Each getter returns the stored string as it was set, or null if its setter was never called,
     * so readers must handle null.
     */
    public String getNavTitle() {
        return navTitle;
    }

    /**
     * Setters store any value, including null, without validation.
     */
    public void setNavTitle(String navTitle) {
        this.navTitle = navTitle;
    }

    public String getNavTitleColor() {
        return navTitleColor;
    }

    public void setNavTitleColor(String navTitleColor) {
        this.navTitleColor = navTitleColor;
    }

    public String getNavTitleSize() {
        return navTitleSize;
    }

    public void setNavTitleSize(String navTitleSize) {
        this.navTitleSize = navTitleSize;
    }

    public String getNavBgColor() {
        return navBgColor;
    }

    public void setNavBgColor(String navBgColor) {
        this.navBgColor = navBgColor;
    }

    public String getBottomAreaBgColor() {
        return bottomAreaBgColor;
    }

    public void setBottomAreaBgColor(String bottomAreaBgColor) {
        this.bottomAreaBgColor = bottomAreaBgColor;
    }

    public String getNoticeTextColor() {
        return noticeTextColor;
    }

    public void setNoticeTextColor(String noticeTextColor) {
        this.noticeTextColor = noticeTextColor;
    }

    public String getNoticeTextSize() {
        return noticeTextSize;
    }

    public void setNoticeTextSize(String noticeTextSize) {
        this.noticeTextSize = noticeTextSize;
    }

    public String getRoundProgressColor() {
        return roundProgressColor;
    }

    public void setRoundProgressColor(String roundProgressColor) {
        this.roundProgressColor = roundProgressColor;
    }

    public String getRoundBgColor() {
        return roundBgColor;
    }

    public void setRoundBgColor(String roundBgColor) {
        this.roundBgColor = roundBgColor;
    }

}
