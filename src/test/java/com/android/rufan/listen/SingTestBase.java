/*
 * Base class for the singing screens. It installs the audio, visualizer and picture shadows
 * through @Config, and before each test it resets the fake audio and logs in USER. open() builds
 * each screen through setup and records its controller, and after the test every recorded screen
 * not yet destroyed is paused, stopped and destroyed, which ends its recording and playback. The
 * popup helpers always look at the latest popup the application recorded. chooseCover drives the
 * gallery pick and then the crop request by hand, writing the crop's output itself.
 */
package com.android.rufan.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.rufan.listen.activity.UploadMusicActivity;
import com.android.rufan.listen.view.PopHeaderSetting;
import com.soundcloud.android.crop.Crop;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Screens of singing under the host's audio (SingHost); every screen a test opens is closed after
 * it, which stops its recording and playing.
 */
@Config(shadows = {SingHost.Codec.class, SingHost.Waveform.class, SingHost.Picture.class})
public abstract class SingTestBase extends AppTestBase {

    /** The server's media files. */
    protected static final File MEDIA = new File("stubs/server/media");

    // The controllers of the screens open() made, in order; screens started other ways are not
    // closed here.
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUpHost() throws Exception {
        // The host is reset and its decoder and audio sources are registered before login, so no
        // screen of this test starts without them.
        SingHost.setUp();
        loginAs(USER);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) {
            // Screens a test already destroyed are skipped, so each is taken down once.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start, post-create and resume, so the returned screen is live.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(context(), type));
    }

    protected PopupWindow popup() {
        // Only the most recent popup can be reached, so an earlier popup is read only while no
        // later one has been shown.
        return shadowOf((Application) context()).getLatestPopupWindow();
    }

    /** Waits for a popup of the given type to be showing. */
    protected <P extends PopupWindow> P waitForPopup(Class<P> type) {
        // Checks both the type and isShowing, since the latest popup may be an older one of
        // another type or one already dismissed.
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
        // performClick returns false when the view has no click listener, and the message names
        // that failure.
        assertTrue("view is not clickable", popup.getContentView().findViewById(id).performClick());
    }

    /**
     * Taps a row of a list; xUtils drops an @Event tap that comes within 300 ms of the one before,
     * so the tap keeps that distance from the taps before and after it.
     */
    protected static void clickItem(ListView list, int position) {
        pause();
        assertTrue(list.performItemClick(list.getAdapter().getView(position, null, list), position, 0));
        pause();
    }

    private static void pause() {
        try {
            Thread.sleep(350);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Picks a picture from the gallery and crops it, the crop screen writing its output. */
    protected void chooseCover(UploadMusicActivity upload) {
        click(upload, R.id.upload_music_cover);
        click(waitForPopup(PopHeaderSetting.class), R.id.getpic_from_sd);
        // The first result request is the gallery pick, which must use the crop library's pick
        // code.
        ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_PICK, pick.requestCode);
        shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(MEDIA, "cover1.png").getAbsoluteFile())));
        ShadowActivity.IntentForResult crop = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        // The crop request must ask for an aspect width of 5.
        assertEquals(5, crop.intent.getIntExtra("aspect_x", 0));
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            // No crop screen runs here, so the test writes cover2 to the crop's output path itself
            // before reporting success.
            Files.copy(new File(MEDIA, "cover2.png").toPath(), new File(output.getPath()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            // A copy failure is rethrown as an AssertionError, so the test fails instead of going
            // on without a cover.
            throw new AssertionError(e);
        }
        shadowOf(upload).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        // Drops the pick and crop requests, so later checks of started activities see only what
        // comes after the cover.
        shadowOf(upload).clearNextStartedActivities();
    }
}
