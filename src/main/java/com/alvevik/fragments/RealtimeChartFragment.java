/*
 * Shows live power figures as three text lines and a JavaScript line chart in a WebView. The chart
 * page is loaded from a raw resource and calls back through the "InsightMonitor" bridge to
 * getCurrent and getNames for readings and series labels. The host activity must implement
 * DeviceStatus; it supplies the readings and calls deviceChange, which refreshes the text. The
 * DevicesViewModel observer also refreshes the text and rebuilds the label list.
 */
package com.alvevik.fragments;

import android.annotation.SuppressLint;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alvevik.MainActivity;
import com.alvevik.device.Device;
import com.alvevik.listeners.DeviceStatus;
import com.alvevik.listeners.DeviceUpdate;
import com.alvevik.models.DevicesViewModel;
import com.alvevik.utils.TimeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import alvevik.com.insightmonitor.R;

public class RealtimeChartFragment extends Fragment implements DeviceUpdate {

    private WebView webView;

    private AppCompatTextView currentView;

    private AppCompatTextView todayView;

    private AppCompatTextView totalView;

    private DevicesViewModel devicesViewModel;

    private DeviceStatus deviceStatus;

    /**
     * Chart series labels: the fixed "Total" and "Average" first, then one name per device.
     * Created in onCreateView and rebuilt by the device observer.
     */
    private List<String> names;

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.real_time_chart_main, container, false);
        webView = rootView.findViewById(R.id.chart_view);
        // Settings and the JavaScript bridge must be in place before the page is restored or
        // loaded, because an added interface only becomes visible to pages loaded afterwards.
        configureChart();

        // On recreation restore the saved WebView state instead of reloading the chart
        if (savedInstanceState != null) {
            Log.d(MainActivity.TAG, "*** Showing webview with saved content");
            // Restores the page state and history that onSaveInstanceState wrote into the bundle,
            // so the chart is not rebuilt from the raw resource.
            webView.restoreState(savedInstanceState);
        } else {
            Log.d(MainActivity.TAG, "*** Showing webview with new content");
            initialiseChart(getJavaScript(R.raw.linechart));
        }

        currentView = rootView.findViewById(R.id.current_now);
        todayView = rootView.findViewById(R.id.current_today);
        totalView = rootView.findViewById(R.id.current_total);

        names = new ArrayList<>();
        names.add("Total");
        names.add("Average");

        return rootView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureChart() {

        Log.d(MainActivity.TAG, "*** configureChart()");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                // Sends page console output to the log with its source and line. Returning true
                // marks the message as handled.
                Log.d(MainActivity.TAG, "From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId() + "\n"  + consoleMessage.message());
                return true;
            }
        });
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes this fragment's @JavascriptInterface methods to page scripts as
        // window.InsightMonitor.
        webView.addJavascriptInterface(this, "InsightMonitor");
    }

    private void initialiseChart(final String js) {

        Log.d(MainActivity.TAG, "*** initialiseChart()");
        // Load the chart page after a short delay
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With this base URL, relative references inside the page resolve to other raw
                // resources of the app.
                webView.loadDataWithBaseURL("file:///android_res/raw/", js, "text/html", "UTF-8", null);
            }
        }, 100);
    }

    private String getJavaScript(int resId) {

        String js;
        try {
            InputStream is = getResources().openRawResource(resId);
            // The buffer is sized from available() and filled by one read. The bytes are decoded
            // with the platform default charset. On IOException the method returns an empty
            // string, so an empty page is loaded.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            js = new String(buffer);
        } catch (IOException e) {
            js = "";
            Log.e(MainActivity.TAG, "Cannot load JavaScripts");
            e.printStackTrace();
        }
        return js;
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // Fails at attach time if the host activity cannot supply readings, since updateView and
        // both bridge methods read from deviceStatus.
        if (context instanceof DeviceStatus) {
            deviceStatus = (DeviceStatus)context;
        } else {
            throw new IllegalArgumentException("Context must implement DeviceStatus");
        }
        // Registers for deviceChange callbacks, which refresh the text lines.
        deviceStatus.addDeviceUpdateListener(this);

        // The main use for this is to get the number of devices on the system and the change in numbers of them
        devicesViewModel = ViewModelProviders.of(getActivity()).get(DevicesViewModel.class);
        devicesViewModel.getDevices().observe(this, deviceMap -> {
            // Refreshes the text first so the switch count in the current line follows the new
            // device map.
            updateView();
            // Clear the list, leaving the average and total
            names.subList(2, names.size()).clear();
            // Device names are appended in the map's value order, which sets the order of the
            // chart's per-device series.
            for (Device device: deviceMap.values()) {
                names.add(device.getName());
            }
        });
    }

    @Override
    public void deviceAdded(Device device) {

    }

    @Override
    public void deviceChange() {

        updateView();
    }

    private void updateView() {

        // currentView stays null until onCreateView has run, so updates arriving earlier are
        // dropped.
        if (currentView == null) {
            return;
        }
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(1);
        nf.setMinimumFractionDigits(1);
        // Shows only the first current value, or 0 when there are none, with exactly one decimal.
        // For example, 12.34 with two devices gives "12.3W Current (2 switches)"; separators
        // follow the default locale.
        final String current = nf.format(deviceStatus.getCurrentValues().length > 0 ? deviceStatus.getCurrentValues()[0] : 0) + "W Current (" + devicesViewModel.size() + " switches)";
        final String average = nf.format(deviceStatus.getTodayAverage()) + "W Average";
        // Raising the minimum above the maximum of 1 also raises the maximum to 3, so a total of
        // 0.5 is shown as "0.500kWh".
        nf.setMinimumFractionDigits(3);
        String reset = "Total Today";
        // After a reset the label shows the time since the reset instead of "Total Today".
        if (TimeUtils.wasReset()) {
            reset = "used in " + TimeUtils.getFormattedResetTime();
        }
        final String total = nf.format(deviceStatus.getTodayTotal()) + "kWh " + reset;
        // The strings are built on the calling thread and only applied on the UI thread. The
        // parent's layout is then re-requested so text of a new length is measured again.
        currentView.post(()-> {
            Log.d(MainActivity.TAG, "*** Updating view");
            currentView.setText(current);
            todayView.setText(average);
            totalView.setText(total);
            currentView.invalidate();
            totalView.invalidate();
            todayView.invalidate();
            currentView.getParent().requestLayout();
        });
    }

    @JavascriptInterface
    public String getCurrent() {

        // Returns the readings as a bracketed, comma-separated list that the page script can parse
        // as an array.
        return Arrays.toString(deviceStatus.getCurrentValues());
    }

    @JavascriptInterface
    public String getNames() {

        StringBuilder sb = new StringBuilder("[");
        for (String name: names) {
            sb.append("\"");
            // Escape backslashes and quotes so device names cannot break out of the string literal
            sb.append(name.replace("\\", "\\\\").replace("\"", "\\\""));
            sb.append("\",");
        }
        // Removes the trailing comma after the last entry. names always holds at least "Total" and
        // "Average", so a comma is present, giving ["Total","Average",...].
        sb.deleteCharAt(sb.length() - 1);
        return sb.append("]").toString();
    }
}
