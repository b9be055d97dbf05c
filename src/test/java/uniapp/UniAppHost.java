package uniapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.torsatra.liveness.LivenessMainActivity;
import com.torsatra.liveness.uniapp.LivenessAppProxy;
import com.torsatra.liveness.utils.CameraHelper;
import com.vector.update_app.UpdateModule;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Plays the uni-app runtime's part for the example and the tests: the app hook, the page's
 * Activity that forwards onActivityResult to the modules, the JS callbacks, and the camera.
 */
public class UniAppHost implements JSCallback, UniJSCallback {

    /**
     * Only modules made by weexModule are in the list. A liveness result reaches its module only
     * through this forwarding.
     */
    public static class HostActivity extends Activity {
        final List<WXModule> modules = new ArrayList<>();

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            for (WXModule module : modules) {
                module.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public final HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    /** What the JS callbacks received, in order. */
    public final List<Object> received = new CopyOnWriteArrayList<>();
    private ShadowActivity.IntentForResult started;
    private ActivityController<LivenessMainActivity> screen;
    private ShadowSurfaceView.FakeSurfaceHolder holder;

    public UniAppHost() {
        // Runs the liveness app hook once per host, as the runtime does at app start.
        new LivenessAppProxy().onCreate(RuntimeEnvironment.getApplication());
    }

    /**
     * received is a CopyOnWriteArrayList, so await can read it while a callback from another
     * thread adds to it.
     */
    @Override
    public void invoke(Object data) {
        received.add(data);
    }

    /**
     * Throws when nothing has been received yet.
     */
    public Object last() {
        return received.get(received.size() - 1);
    }

    /** Creates the module registered under jsName, as the runtime does on the page's first call. */
    public WXModule weexModule(String jsName) throws Exception {
        // An unregistered jsName gives a null class, so this throws a NullPointerException. The
        // module needs a no-argument constructor.
        WXModule module = WXSDKEngine.getModuleClass(jsName).getDeclaredConstructor().newInstance();
        module.mWXSDKInstance = new WXSDKInstance(activity);
        activity.modules.add(module);
        return module;
    }

    public UpdateModule updateModule() {
        UpdateModule module = new UpdateModule();
        // Not added to activity.modules, so this module never gets onActivityResult.
        module.mUniSDKInstance = new WXSDKInstance(activity);
        return module;
    }

    /** Starts the screen that the module asked for, with a front camera, and creates its surface. */
    public void openLivenessScreen() {
        // The front camera must be registered as id 0 before the screen starts and opens it.
        // Orientation 270 makes the engine turn the frame upright.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        started = shadowOf(activity).getNextStartedActivityForResult();
        // The same start is also on the plain started list. Popping it lets a later
        // peekNextStartedActivity see the installer, not the liveness screen.
        shadowOf(activity).getNextStartedActivity();
        screen = Robolectric.buildActivity(LivenessMainActivity.class, started.intent).setup();
        // Robolectric's fake holder calls no callbacks itself, so surfaceCreated is called by
        // hand. The copy guards against callbacks changing the list meanwhile.
        holder = shadowOf((SurfaceView) find(view -> view instanceof SurfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    /** The camera delivers an NV21 frame: a checkerboard moved right by shift pixels. */
    public void frame(int shift) {
        int width = CameraHelper.previewWidth;
        int height = CameraHelper.previewHeight;
        // NV21 is width*height luma plus half that in chroma. For example, 640x480 gives 307200 +
        // 153600 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Squares of 32 pixels with luma 40 and 210 give a face. A shift of 16 changes
                // half the pixels by 170 against the frame before; a repeated shift changes none.
                nv21[y * width + x] = (byte) (((x + shift) / 32 + y / 32) % 2 == 0 ? 40 : 210);
            }
        }
        // Chroma 128 on both planes leaves the frame grey.
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        Camera camera = ReflectionHelpers.getStaticField(CameraHelper.class, "camera");
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    /** Whether the screen shows a view with text. */
    public boolean shows(String text) {
        return shown(text) != null;
    }

    /** A tap on the shown button with text; false when there is none. */
    public boolean click(String text) {
        View button = shown(text);
        // false also when the text is on a view that is not a Button.
        return button instanceof Button && button.performClick();
    }

    private View shown(String text) {
        return find(view -> view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString()));
    }

    /** The finished screen, its surface gone, hands its result back to the page's Activity, which hands it to the modules. */
    public void returnResult() {
        // Kept before destroy, because its result code and intent are read afterwards.
        LivenessMainActivity finished = screen.get();
        screen.pause();
        // The surface goes away between pause and stop, the order a real screen sees.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceDestroyed(holder);
        }
        screen.stop().destroy();
        shadowOf(activity).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public void await(BooleanSupplier done) throws InterruptedException {
        // 100 rounds of 100 ms make ten seconds. Each round idles the main looper so posted work
        // can make done true.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Breadth-first from the liveness screen's decor view, so it works only after
     * openLivenessScreen. The first match in that order wins.
     */
    private View find(Predicate<View> match) {
        List<View> views = new ArrayList<>(Arrays.asList(screen.get().getWindow().getDecorView()));
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (match.test(view)) {
                return view;
            }
            for (int child = 0; view instanceof ViewGroup && child < ((ViewGroup) view).getChildCount(); child++) {
                views.add(((ViewGroup) view).getChildAt(child));
            }
        }
        return null;
    }
}
