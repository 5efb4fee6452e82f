package com.android.rufan.listen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Screens of singing under the host's audio (SingHost); every screen a test opens is closed after
 * it, which stops its recording and playing.
 */
@Config(shadows = {SingHost.Codec.class, SingHost.Waveform.class})
public abstract class SingTestBase extends AppTestBase {

    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUpHost() throws Exception {
        SingHost.setUp();
        loginAs(USER);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(context(), type));
    }

    protected PopupWindow popup() {
        return shadowOf((Application) context()).getLatestPopupWindow();
    }

    /** Waits for a popup of the given type to be showing. */
    protected <P extends PopupWindow> P waitForPopup(Class<P> type) {
        waitUntil(() -> type.isInstance(popup()) && popup().isShowing());
        return type.cast(popup());
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(PopupWindow popup, int id) {
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }

    protected static void click(PopupWindow popup, int id) {
        assertTrue("view is not clickable", popup.getContentView().findViewById(id).performClick());
    }
}
