/*
 * A Robolectric run that launches MainActivity with native graphics and lets the main looper run
 * for a set time. It prints every shown, non-empty text in the window and saves a PNG screenshot
 * to target/screen.png. MainActivityTest reuses its run and texts helpers.
 */
package com.alvevik;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        View window = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        // The time comes from the system property seconds, default 10; the condition is always
        // false, so it waits the full time.
        run(Integer.getInteger("seconds", 10) * 1000, () -> false);
        texts(window, new ArrayList<>()).forEach(System.out::println);
        // The decor view has been laid out by setup, so its size is the window size.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        screen.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/screen.png"));
    }

    /**
     * Sleeps in real time so background threads make progress, then advances the main looper by
     * the same 20 ms so work posted to the main thread runs; it checks done before each step and
     * stops early once it holds.
     */
    static void run(long millis, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Walks depth-first, so texts come in view-tree order: a view's own text, then its children's
     * texts, then the next sibling's.
     */
    static List<String> texts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
        return texts;
    }
}
