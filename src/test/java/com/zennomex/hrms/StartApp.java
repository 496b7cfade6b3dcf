/*
 * Runs the real app screen by screen under Robolectric, either as a JUnit test or from main, which
 * wraps the same test and turns its result into exit code 0 or 1. start() stores the server's base
 * URL in preferences before any activity exists, then loops: launch an intent, let time pass, dump
 * and render the screen, and take the intent that screen started. The chain stops when a screen
 * starts nothing or after MAX_SCREENS screens. Output goes to standard out and target/screens.
 */
package com.zennomex.hrms;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennomex.hrms.activity.SplashActivity;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.utils.SharedPreferenceUtils;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would: the backend stand-in on a free port, the app pointed at it,
 * then the launcher activity. It follows the activities the app starts and, for each screen,
 * prints the view tree (ids and texts) and saves a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Caps the chain so screens that keep starting each other cannot loop forever.
     */
    private static final int MAX_SCREENS = 5;

    public static void main(String[] args) {
        // Only a value the caller has not set is filled in. "false" makes Robolectric instrument
        // Android classes at run time instead of using prebuilt jars.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        // Headless AWT lets ImageIO write PNGs on machines without a display.
        System.setProperty("java.awt.headless", "true");
        boolean ok = JUnitCore.runClasses(StartApp.class).wasSuccessful();
        System.exit(ok ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, so several runs do not collide.
        BackendServer server = BackendServer.start(0);
        // This must happen before the splash is built, so the app's HTTP client reads this base
        // URL and not its default.
        SharedPreferenceUtils.putString(OkHttpClientManager.KEY_BASE_URL, server.baseUrl());
        System.out.println("Backend stand-in at " + server.baseUrl());
        Intent next = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        for (int n = 1; next != null && n <= MAX_SCREENS; n++) {
            Activity activity = launch(next);
            settle();
            show(n, activity);
            // Screen n+1 is whatever screen n started during its setup and settle time.
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null && activity.isFinishing()) {
                break;
            }
        }
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private Activity launch(Intent intent) throws Exception {
        // resolveActivity is only needed for implicit intents; an explicit component wins.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : info.activityInfo.name;
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets the screen's delayed work and network replies run for a few seconds. */
    private void settle() throws InterruptedException {
        // 30 rounds of 100 ms looper time plus 50 ms real sleep give about three seconds of app
        // time and 1.5 seconds of wall time. The real sleep lets background network threads post
        // their replies.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private void show(int n, Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("Screen " + n + ": " + name);
        View root = activity.getWindow().getDecorView();
        print(root, "  ");
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, n + "-" + name + ".png");
        ImageIO.write(render(root), "png", png);
        System.out.println("  saved " + png.getPath());
    }

    private void print(View view, String indent) {
        // A hidden view is skipped with all its children, so the dump shows only what is on
        // screen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Only positive ids are looked up. An id made in code makes getResourceEntryName throw,
        // and that line is printed without a name.
        if (view.getId() != View.NO_ID && view.getId() > 0) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id made in code has no name
            }
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // The hint is shown only when the text is empty.
            if (text.getText().length() > 0) {
                line.append(" \"").append(text.getText()).append('"');
            } else if (text.getHint() != null) {
                line.append(" (hint \"").append(text.getHint()).append("\")");
            }
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private BufferedImage render(View root) {
        // Bitmap.createBitmap rejects zero sizes, so a view that was never laid out still renders
        // as a 1x1 image.
        int w = Math.max(1, root.getWidth());
        int h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        int[] pixels = new int[w * h];
        // Bitmap pixels come out as packed ARGB ints with row stride w. TYPE_INT_ARGB takes that
        // same layout, so no conversion is needed.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        return image;
    }
}
