/*
 * Drives UpdateModule against an UpdateServer on loopback, with UniAppHost recording every JS
 * callback answer, in order, in host.received. Each test gets a new host, module and server, and
 * the server is stopped afterwards so its port is freed. initWithPublished publishes a version and
 * initialises the module with the server's URL, key and IV. It then waits for the first answer and
 * returns the dialog Robolectric saw last. The tests cover checking before init, a newer version
 * against an equal or lower one, and a forced update that ends at the package installer.
 */
package com.vector.update_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import uniapp.UniAppHost;
import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateModuleTest {
    private UniAppHost host;
    private UpdateModule module;
    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        host = new UniAppHost();
        module = host.updateModule();
        // Port 0 lets the system pick a free port, and url() reads the bound port back. The key
        // and IV are the same strings passed as PublicKey and IV at init.
        server = new UpdateServer(0, "0123456789abcdef", "fedcba9876543210");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AlertDialog initWithPublished(String version, boolean mustUpdate) throws Exception {
        // 4096 bytes are published, so FileSize reads 4KB, and the forced-update test checks this
        // length after the download.
        server.publish(version, "修复已知问题", mustUpdate, new byte[4096]);
        module.initUpdateModule(JSON.parseObject("{APIUrl:'" + server.url("/update") + "', IV:'fedcba9876543210',"
                + " PrivateKey:'private', PublicKey:'0123456789abcdef', TopImage:'/static/update_top.png',"
                + " Color:'#FF5722', RunTime:'android'}"), host, host);
        // Polls and idles the main looper for up to ten seconds. If no answer arrives, host.last()
        // in the caller throws on the empty list.
        host.await(() -> !host.received.isEmpty());
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void chickUpdateBeforeInitAsksForInit() {
        // Both statics are cleared so the module is seen as not initialised, whatever ran earlier
        // in the same runtime.
        UpdateModule.HOST = "";
        UpdateModule.initParam = null;
        module.chickUpdate(host);
        // The answer is read with no wait, because it is expected before chickUpdate returns.
        JSONObject answer = (JSONObject) host.last();
        assertEquals(0, answer.getIntValue("status"));
        assertEquals("请先调用initUpdateModule()初始化", answer.getString("msg"));
    }

    @Test
    public void newerVersionShowsTheDialogAndSameVersionDoesNot() throws Exception {
        AlertDialog dialog = initWithPublished("1.0.1", false);
        JSONObject answer = (JSONObject) host.last();
        assertEquals(1, answer.getIntValue("status"));
        assertTrue(answer.getBooleanValue("isNew"));
        assertEquals("1.0.1", answer.getJSONObject("data").getString("VersionNum"));
        assertTrue(dialog.isShowing());
        assertEquals("检测到新版本 1.0.1", shadowOf(dialog).getTitle().toString());
        // The negative button cancels, and idling the looper lets the dismiss take effect.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // The server now reports 1.0.0, which the test expects not to count as new.
        server.publish("1.0.0", "", false, new byte[0]);
        module.chickUpdate(host);
        // received counts every answer since setUp, so a size of 2 means this check's answer has
        // arrived.
        host.await(() -> host.received.size() == 2);
        assertFalse(((JSONObject) host.last()).getBooleanValue("isNew"));

        server.publish("0.9.10", "", false, new byte[0]);
        module.chickUpdate(host);
        host.await(() -> host.received.size() == 3);
        assertFalse(((JSONObject) host.last()).getBooleanValue("isNew"));
    }

    @Test
    public void forcedUpdateHasNoCancelAndHandsTheDownloadToTheInstaller() throws Exception {
        AlertDialog dialog = initWithPublished("2.0.0", true);
        // A forced update hides the cancel button, and the dialog also can't be cancelled.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits, for up to ten seconds, until an activity has been started after the tap.
        host.await(() -> shadowOf(host.activity).peekNextStartedActivity() != null);
        Intent installer = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The saved file holds all 4096 published bytes.
        assertEquals(4096, new File(installer.getData().getPath()).length());
    }
}
