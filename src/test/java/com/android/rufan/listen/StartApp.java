/*
 * Follows the app from its launcher intent through each screen that finishes itself on start,
 * opening the next from the intent that screen started. It then renders and reports the screen
 * where the chain stops.
 */
package com.android.rufan.listen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric (run by the README's start command, not by the test run):
 * launches what the manifest names as the launcher, follows the screens it opens, then writes
 * a screenshot to target/start.png and prints the texts on the screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Activity activity = open(intent);
        Intent next;
        // An activity that stays open ends the chain; so does a finishing one that started
        // nothing, and in that case the finished screen is the one drawn.
        while (activity.isFinishing() && (next = waitForNextOrNull(activity)) != null) {
            activity = open(next);
        }
        waitUntil(() -> true);
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out by hand with exact specs, so the picture has a
        // fixed 480 by 800 size whatever display is emulated.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream fails if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " (screenshot: target/start.png)");
        printTexts(root);
    }

    private Activity open(Intent intent) throws ClassNotFoundException {
        // Builds the screen from the class named in the intent's component, so the intent must be
        // explicit; an implicit intent has no component here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private Intent waitForNextOrNull(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void printTexts(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in parentheses, and a missing hint prints as
            // "(null)".
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
