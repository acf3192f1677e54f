/*
 * Polls devices for their Insight parameters over UPnP SOAP every three seconds on one shared
 * background thread. add schedules one repeating poll per device unique id. Each poll builds a
 * GetInsightParams envelope and POSTs it to the service's controlURL, resolved against the device
 * URL. It cuts out the text of the InsightParams element and hands it to the listener as
 * InsightParams. A failing poll is logged and the schedule goes on; shutdown stops all tasks.
 */
package com.alvevik.soap;

import android.util.Log;

import com.alvevik.MainActivity;
import com.alvevik.device.Device;
import com.alvevik.listeners.ResponseListener;
import com.alvevik.soap.belkin.params.InsightParams;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SoapPoller {

    public static final int PERIOD_SECONDS = 3;

    /**
     * One thread serves every device, so a slow reply, which can take up to the 3 s connect plus 3
     * s read timeouts, delays the other devices' polls.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    private final Set<String> polled = new HashSet<>();

    public synchronized void add(Device device, URL url, Map<String, String> control, ResponseListener listener) {

        // Set.add gives false for an id already present, so a device that is discovered again gets
        // no second schedule; ids are never removed, even by shutdown.
        if (polled.add(device.getUniqueId())) {
            // The first poll runs at once, then every 3 s; with a fixed rate, a run that overruns
            // is followed straight away by the next, never in parallel.
            executor.scheduleAtFixedRate(() -> poll(device, url, control, listener), 0, PERIOD_SECONDS, TimeUnit.SECONDS);
        }
    }

    private void poll(Device device, URL url, Map<String, String> control, ResponseListener listener) {

        String serviceType = control.get("serviceType");
        String body = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                + "<u:GetInsightParams xmlns:u=\"" + serviceType + "\"></u:GetInsightParams></s:Body></s:Envelope>";
        try {
            // The controlURL from the service map is resolved relative to url, so a path such as
            // /upnp/control/insight1 keeps the device's host and port.
            HttpURLConnection connection = (HttpURLConnection) new URL(url, control.get("controlURL")).openConnection();
            connection.setConnectTimeout(PERIOD_SECONDS * 1000);
            connection.setReadTimeout(PERIOD_SECONDS * 1000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            connection.setRequestProperty("SOAPACTION", "\"" + serviceType + "#GetInsightParams\"");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            String answer;
            try (InputStream in = connection.getInputStream()) {
                answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // Adding 15 skips the 15 characters of the opening tag; if the closing tag is missing,
            // indexOf gives -1, substring throws and the catch below logs it.
            String params = answer.substring(answer.indexOf("<InsightParams>") + 15, answer.indexOf("</InsightParams>"));
            // 1000 identifies an insight parameters response
            listener.response(1000, device, new InsightParams(params));
        } catch (Exception e) {
            // Catching every exception here keeps the task alive, because an exception escaping a
            // scheduled task cancels all of its later runs.
            Log.w(MainActivity.TAG, "Cannot poll " + device.getName() + ": " + e);
        }
    }

    public void shutdown() {

        // shutdownNow also interrupts a poll that is running and drops every pending run.
        executor.shutdownNow();
    }
}
