package com.android.rufan.listen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubserver.Server;

/**
 * Starts the server replacement once, and drives the app's screens the way a user does.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {
    /** A seed user with coins. */
    protected static final String USER = "13800000001";
    protected Server server;

    @Before
    public void startServer() throws Exception {
        server = Server.start();
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs a seed user in, as the log-in screen leaves it. */
    protected void loginAs(String userId) throws Exception {
        String key = UUID.randomUUID().toString();
        server.find("users", "userId", userId).put("uniqueKey", key);
        context().getSharedPreferences("ListenUser", Context.MODE_PRIVATE).edit()
                .putString("account", userId).putString("uniqueKey", key)
                .putString("phoneNumber", userId).putBoolean("LoginState", true).commit();
    }

    protected JSONObject user(String userId) {
        return server.find("users", "userId", userId);
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(context(), type));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, as answers arrive from the server. */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String waitForToast() {
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next screen that the activity started, waiting for it. */
    protected Intent waitForNext(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Has the server answer the request with a failure code until the handle is closed. */
    protected AutoCloseable failing(String request) {
        Server.Api real = server.api(request);
        server.on(request, r -> Server.fail("9999", "busy"));
        return () -> server.on(request, real);
    }

    protected interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps while the server lacks the endpoint, so that the app's requests to it fail. */
    protected void without(String api, Steps steps) throws Exception {
        Server.Api real = server.api(api);
        server.on(api, null);
        try {
            steps.run();
        } finally {
            server.on(api, real);
        }
    }

    private static long lastClick;

    /**
     * Clicks a view; xUtils drops an @Event click or item click that comes within 300 ms of the one
     * before, wherever that one came from.
     */
    protected static void click(Activity activity, int id) {
        long xutils = ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(AppTestBase.class.getClassLoader(),
                "org.xutils.view.EventListenerManager$DynamicHandler"), "lastClickTime");
        long wait = Math.max(lastClick, xutils) + 350 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        View view = activity.findViewById(id);
        assertTrue("view is not clickable", view.performClick());
        lastClick = System.currentTimeMillis();
    }
}
