/*
 * Starts the replacement server and the app's launcher activity under Robolectric with native
 * graphics, lets the main looper and background threads run, then swipes the intro pager to the
 * next page. Each show call draws the window's decor view into a PNG and saves the visible texts
 * beside it.
 */
package com.dordafen.travel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.startup.InitializationProvider;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.ReplacementServer;

/**
 * The README's start command (mvn -q test -Dtest=StartApp): the replacement server, then MyApplication and the
 * manifest's launcher activity as a launcher starts them. Writes what the screen shows to target/start/: the intro,
 * then the home grid after the swipe.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server comes up before the activity so the app's start-up update check can reach it.
        ReplacementServer server = ReplacementServer.start(18089);
        Context app = RuntimeEnvironment.getApplication();
        // Registers the androidx-startup provider under its manifest authority so its initializers
        // run before the first activity.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        // The launch intent comes from the package manager, so the activity started is whichever
        // the manifest marks as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        Fixtures.settle(4000);
        show(activity, "intro");
        MainIntroActivity.pager.beginFakeDrag();
        // Dragging left by half the pager width is enough for the pager to settle on the next
        // page.
        MainIntroActivity.pager.fakeDragBy(-MainIntroActivity.pager.getWidth() / 2f);
        MainIntroActivity.pager.endFakeDrag();
        Fixtures.settle(2000);
        show(activity, "home");
        server.stop();
    }

    /**
     * The bitmap is at least 1 by 1 because Bitmap.createBitmap rejects zero sizes, which an
     * unlaid-out root would give.
     */
    static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        File dir = new File("target/start");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Files.write with a list writes one visible text per line.
        Files.write(new File(dir, name + ".txt").toPath(), Fixtures.texts(root));
    }
}
