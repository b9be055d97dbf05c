package com.torsatra.liveness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.torsatra.liveness.uniapp.LivenessWXModule;
import com.torsatra.liveness.utils.LivenessConfig;
import com.torsatra.liveness.utils.UIConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import uniapp.UniAppHost;

@RunWith(RobolectricTestRunner.class)
public class LivenessModuleTest {
    private UniAppHost host;
    private LivenessWXModule module;

    @Before
    public void setUp() throws Exception {
        LivenessConfig.setEnabled(true);
        LivenessConfig.setMaxAttempts(8);
        LivenessConfig.setShowTips(true);
        LivenessConfig.setUiConfig(null);
        host = new UniAppHost();
        module = (LivenessWXModule) host.weexModule("shumailiveness");
    }

    private void detect(String params) {
        module.detect(JSON.parseObject(params), host);
        host.openLivenessScreen();
    }

    @Test
    public void appHookRegistersTheModuleUnderItsJsName() {
        assertEquals(LivenessWXModule.class, WXSDKEngine.getModuleClass("shumailiveness"));
    }

    @Test
    public void movingFacePassesEveryActionAndReturnsImagesAndBizData() {
        detect("{actions:'1279', actionsNum:'3', singleActionDectTime:'8', bizData:{orderId:'A1001'}}");
        // a face, then a frame to compare with, then one move for each of the three actions
        for (int shift = 0; shift < 5; shift++) {
            host.frame(shift * 16);
        }
        host.returnResult();

        JSONObject result = (JSONObject) host.last();
        assertEquals("0", result.getString("code"));
        assertTrue(new File(result.getString("passImgPath")).length() > 0);
        assertFalse(result.getString("passFace").isEmpty());
        assertEquals("A1001", result.getJSONObject("data").getString("orderId"));
    }

    @Test
    public void actionTimeoutThenExitReportsFailure() {
        detect("{actions:'1', actionsNum:'1', singleActionDectTime:'2'}");
        host.frame(0);
        host.frame(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(host.click("退出"));
        host.returnResult();

        JSONObject result = (JSONObject) host.last();
        assertEquals("-1", result.getString("code"));
        assertEquals("失败", result.getString("msg"));
    }

    @Test
    public void retryIsOfferedOnlyWhileAttemptsAreLeft() {
        LivenessConfig.setMaxAttempts(2);
        detect("{actions:'1', actionsNum:'1', singleActionDectTime:'2'}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(host.click("重试"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(host.click("重试"));
        assertTrue(host.click("退出"));
    }

    @Test
    public void screenFollowsTheConfigAndLivenessOffPassesOnTheFirstFrameWithAFace() {
        UIConfig ui = new UIConfig();
        ui.setNavTitle("实名认证");
        LivenessConfig.setUiConfig(ui);
        LivenessConfig.setShowTips(false);
        LivenessConfig.setEnabled(false);
        detect("{actions:'1279', actionsNum:'3'}");
        assertTrue(host.shows("实名认证"));
        assertFalse(host.shows("请将脸移入圆框内"));
        host.frame(0);
        host.returnResult();

        JSONObject result = (JSONObject) host.last();
        assertEquals("0", result.getString("code"));
        assertNull(result.get("data"));
    }
}
