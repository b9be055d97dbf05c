/*
 * Runs both plug-ins as a page would and prints each JS callback answer instead of asserting. The
 * liveness part calls detect, opens the requested screen, feeds camera frames and returns the
 * result. It does this once with a moving image, and once with a still image that times out, is
 * retried, times out again and is exited. The update part asks before init, then initialises
 * against an UpdateServer holding a newer version. It taps update to reach the installer and then
 * checks again with the same version.
 */
package uniapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torsatra.liveness.uniapp.LivenessWXModule;
import com.vector.update_app.UpdateModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

import updateserver.UpdateServer;

/**
 * The host's part, run with: mvn -B test -Dtest=UniAppHostExample
 * Both plug-ins as a uni-app page uses them; prints what each JS callback receives.
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppHostExample {

    /**
     * The answer goes through a JSON string and back. Shortening passFace to its first 24
     * characters therefore changes only the printed copy, not what host.received holds.
     */
    private static void print(String call, Object answer) {
        JSONObject shown = JSON.parseObject(JSON.toJSONString(answer));
        if (shown.containsKey("passFace")) {
            shown.put("passFace", shown.getString("passFace").substring(0, 24) + "...");
        }
        System.out.println(call + " -> " + shown);
    }

    @Test
    public void run() throws Exception {
        UniAppHost host = new UniAppHost();

        // 活体检测: uni.requireNativePlugin('shumailiveness').detect(...)
        LivenessWXModule liveness = (LivenessWXModule) host.weexModule("shumailiveness");
        // Four action codes are given with actionsNum 3. The 9-second idles below are meant to run
        // past singleActionDectTime 8.
        String params = "{actions:'1279', actionsNum:'3', singleActionDectTime:'8', bizData:{orderId:'A1001', name:'张三'}}";
        liveness.detect(JSON.parseObject(params), host);
        // Adds a front camera turned 270 degrees, starts the screen with the intent detect
        // launched, and fires surfaceCreated.
        host.openLivenessScreen();
        for (int shift = 0; shift < 5; shift++) {
            // Each frame moves the 32-pixel checkerboard 16 pixels further. In LivenessEngine that
            // changes about half the luma samples by 170 (40 against 210), a mean near 85, well
            // over its threshold of 8. The first frame has nothing to compare with.
            host.frame(shift * 16);
        }
        host.returnResult();
        print("detect (moving face)", host.last());
        // Also prints whether the returned image path names an existing file.
        System.out.println("  passImgPath is a file: " + new File(((JSONObject) host.last()).getString("passImgPath")).isFile());

        liveness.detect(JSON.parseObject(params), host);
        host.openLivenessScreen();
        host.frame(0);
        // Two equal frames give zero movement, so no action is counted.
        host.frame(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        // click returns false when no shown button has that text.
        System.out.println("  timed out, retry: " + host.click("重试"));
        host.frame(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        System.out.println("  timed out again, exit: " + host.click("退出"));
        // Hands back whatever result the screen set after the exit tap.
        host.returnResult();
        print("detect (still face)", host.last());

        // 版本更新, against the update server's stand-in on loopback
        UpdateServer server = new UpdateServer(0, "0123456789abcdef", "fedcba9876543210");
        UpdateModule update = host.updateModule();
        update.chickUpdate(host);
        print("chickUpdate (before init)", host.last());

        // 20480 bytes are published as FileSize 20KB. The message's newline is flattened when the
        // dialog is printed.
        server.publish("1.0.1", "1. 修复已知问题\n2. 优化体验", false, new byte[20480]);
        // The count taken before init lets the wait below stop at the first new answer, whatever
        // came before.
        int answers = host.received.size();
        update.initUpdateModule(JSON.parseObject("{APIUrl:'" + server.url("/update") + "', IV:'fedcba9876543210',"
                + " PrivateKey:'private', PublicKey:'0123456789abcdef', TopImage:'/static/update_top.png',"
                + " Color:'#FF5722', RunTime:'android'}"), host, host);
        host.await(() -> host.received.size() > answers);
        print("initUpdateModule", host.last());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.println("  dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage().toString().replace("\n", " "));

        // Tapping update leads to an installer intent, which is awaited next and whose file size
        // is printed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.await(() -> shadowOf(host.activity).peekNextStartedActivity() != null);
        Intent installer = shadowOf(host.activity).getNextStartedActivity();
        System.out.println("  立即更新 -> " + installer + ", downloaded " + new File(installer.getData().getPath()).length() + " bytes");

        server.publish("1.0.0", "当前版本", false, new byte[0]);
        update.chickUpdate(host);
        // answers + 1 covers the init answer and this check's answer.
        host.await(() -> host.received.size() > answers + 1);
        print("chickUpdate (same version)", host.last());
        // Frees the server's port.
        server.stop();
    }
}
