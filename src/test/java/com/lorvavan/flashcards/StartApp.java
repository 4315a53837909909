package com.lorvavan.flashcards;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.lorvavan.flashcards.pro.R;

import java.io.FileOutputStream;

/**
 * The host's part of a start: runs one activity under Robolectric, as the launcher would,
 * writes a PNG of its window and prints the visible texts. System properties: activity (full
 * class name), extras ("KEY=value,..."; whole numbers are passed as int), menu (the R.id name of an
 * options menu item to pick; a dialog it opens is the window shown), out (PNG path).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Runs the test through JUnit so the start can be launched as a plain program. Failure traces
     * go to stderr, and the exit code is 0 only when the test passed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Class<? extends Activity> type = Class.forName(System.getProperty("activity")).asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // The default "" splits into one empty piece, which the "=" check skips. The split is at
        // the first '=', so "N=5,T=a=b" gives the int 5 and the string "a=b". A digit string
        // beyond int range makes parseInt throw, which fails the start.
        for (String extra : System.getProperty("extras", "").split(",")) {
            if (!extra.contains("=")) continue;
            String key = extra.substring(0, extra.indexOf('=')), value = extra.substring(extra.indexOf('=') + 1);
            if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value)); else intent.putExtra(key, value);
        }
        // A device has its shared storage with a Downloads folder.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        // Skipped for the overview itself so that it is not set up twice.
        if (type != ActivityCardDecksOverview.class) {
            // As on a device, the launcher has run (and set up the database) before other screens.
            Robolectric.buildActivity(ActivityCardDecksOverview.class).setup();
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        Window window = activity.getWindow();
        String menu = System.getProperty("menu", "");
        if (!menu.isEmpty()) {
            // The name must be a field of R.id, or getField throws and the start fails.
            shadowOf(activity).clickMenuItem(R.id.class.getField(menu).getInt(null));
            // Runs the work posted by the click, so a dialog it opens is showing before it is
            // looked up.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // With no dialog, or one already dismissed, the activity's own window is drawn.
            if (dialog != null && dialog.isShowing()) window = dialog.getWindow();
        }
        View root = window.getDecorView();
        // Measured and laid out by hand so draw has a size. It must stay equal to the bitmap's
        // 480×800.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("out"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + System.getProperty("out"));
        printTexts(root);
    }

    private static void printTexts(View view) {
        // INVISIBLE and GONE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
