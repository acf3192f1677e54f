/*
 * Fetches a URL's body as UTF-8 text on a new thread and passes it to the callback.
 */
package com.alvevik.utils;

import android.util.Log;

import com.alvevik.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HTTPUtils {

    public interface GetCallback {

        void result(String body);
    }

    public static void getData(GetCallback callback, String url) {

        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                // The callback runs on the worker thread, not the main one; when the fetch fails,
                // it is never called and the error is only logged.
                callback.result(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                Log.w(MainActivity.TAG, "Cannot fetch " + url + ": " + e);
            }
        }).start();
    }
}
