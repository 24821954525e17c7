package com.dordafen.travel;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Shared test set-up: the update data the replacement server serves, stored through the app's own code. */
public final class Fixtures {
    private Fixtures() {
    }

    public static JSONObject update() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/update.json")), "UTF-8"));
    }

    public static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** Stores the update as the download does (DownloadCallback → UpdateProcessor), on this thread. */
    public static void store() throws Exception {
        new UpdateProcessor(new DownloadCallback(app()), update()).run();
        ShadowLooper.idleMainLooper();
    }

    /** Picasso keeps one instance per process: binds it to this test's app, as the app's own builder makes it. */
    public static void bindPicasso() throws Exception {
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, MyApplication.picassoBuilder.build());
    }

    /** Lets the main looper and the background threads (network, workers) run for about that long. */
    public static void settle(long millis) throws InterruptedException {
        for (long i = 0; i < millis / 50; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** The texts of the text views under view that are visible on the screen. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }
}
