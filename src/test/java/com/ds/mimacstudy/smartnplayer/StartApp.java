/*
 * Launches the app the way the home screen does, against a LectureServer run in the same JVM, and
 * records what the first screen shows. start() opens the server and publishes its URL in the
 * server.url system property before launch() resolves and builds the launcher activity. describe()
 * then walks the window's view tree into indented text, and the same tree is drawn into a PNG.
 * Native graphics mode makes drawing produce real pixels, and the qualifiers fix the display at
 * 360 by 640 dp at xhdpi (2x), so the image is 720 by 1280 pixels.
 */
package com.ds.mimacstudy.smartnplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.LectureServer;

/**
 * The program's start (README: "Start"): under Robolectric, Android creates MiMacStudyApp and the
 * launcher activity of the manifest, with the lecture server stand-in on 127.0.0.1 and the server
 * setting pointing at it. What the screen then shows is written as text and as a PNG under
 * target/start/. Run by name only (mvn -B -q test -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /** Starts the launcher activity as the home screen does, and lets it settle. */
    static Activity launch() {
        android.content.Context context = ApplicationProvider.getApplicationContext();
        // The launch intent comes from the manifest's launcher entry; without one it is null and
        // the next line throws.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // buildActivity needs a class object, so launcherClass turns the intent's component name
        // into one.
        Activity activity = Robolectric.buildActivity(launcherClass(intent), intent).setup().get();
        AppTestRule.settle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launcherClass(Intent intent) {
        try {
            // The unchecked cast holds for a launcher component, which is always an Activity.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // Wrapped unchecked so launch() needs no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** The visible views, one a line, indented by depth, with their ids and texts. */
    static String describe(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, 0, out);
        return out.toString();
    }

    private static void describe(View view, int depth, StringBuilder out) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = view.getClass().getSimpleName();
        // Excludes NO_ID (-1) and other non-positive ids, which cannot name a resource.
        if (view.getId() != View.NO_ID && view.getId() > 0) {
            try {
                // getResourceEntryName throws Resources.NotFoundException, a RuntimeException, for
                // an id with no resource entry.
                line += " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException ignored) {
                // an id made in code has no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        // Two spaces per level of depth.
        out.append("  ".repeat(depth)).append(line).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    @Test
    public void start() throws Exception {
        // The port comes from the start.port system property, 0 when it is unset.
        // try-with-resources closes the server after the dump.
        try (LectureServer server = new LectureServer(Integer.getInteger("start.port", 0))) {
            // Set before launch(), since the app reads its server address while the activity is
            // being created.
            System.setProperty("server.url", server.url());
            Activity activity = launch();
            View root = activity.getWindow().getDecorView();
            // The output directory can be moved with the start.dir property.
            File dir = new File(System.getProperty("start.dir", "target/start"));
            dir.mkdirs();
            String text = activity.getClass().getName() + "\n" + describe(root);
            Files.write(new File(dir, "screen.txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
            // The bitmap takes the decor view's laid-out size, so the view must be measured first,
            // which launch() has done.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream png = new FileOutputStream(new File(dir, "screen.png"))) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            System.out.println("server " + server.url() + "\n" + text + "-> " + dir + "/screen.txt, screen.png");
        } finally {
            // Cleared even on failure, so other tests in the same JVM use the default server
            // address.
            System.clearProperty("server.url");
        }
    }
}
