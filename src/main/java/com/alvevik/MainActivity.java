/*
 * Main screen of an Insight power monitor: it finds switches with SSDP discovery, fetches each
 * one's device description over HTTP, and hands the device and its service URL to a SOAP poller.
 * Discovery and the poller are created in onResume and shut down and cleared in onPause, so every
 * callback checks them for null first. Poll replies are stored in a view model on the UI thread,
 * and updateView then totals power, today's energy and the average. Registered DeviceUpdate
 * listeners are told to re-read those figures through the DeviceStatus getters. A two-page pager
 * shows the device list and a real-time chart.
 */
package com.alvevik;

import android.app.AlertDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.alvevik.device.Device;
import com.alvevik.fragments.DevicesFragment;
import com.alvevik.fragments.RealtimeChartFragment;
import com.alvevik.listeners.DeviceStatus;
import com.alvevik.listeners.DeviceUpdate;
import com.alvevik.listeners.ResponseListener;
import com.alvevik.models.DevicesViewModel;
import com.alvevik.models.InsightParamsViewModel;
import com.alvevik.soap.SoapPoller;
import com.alvevik.soap.belkin.params.InsightParams;
import com.alvevik.utils.BelkinService;
import com.alvevik.utils.HTTPUtils;
import com.alvevik.utils.SSDPDiscovery;
import com.alvevik.utils.SSDPListener;
import com.alvevik.utils.SSDPUtils;
import com.alvevik.utils.TimeUtils;
import com.alvevik.utils.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import alvevik.com.insightmonitor.R;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, SSDPListener, ResponseListener, DeviceStatus {

    public static String TAG = "InsightMonitor";
    private AdView mAdView;

    private Animation animRotate;

    private FloatingActionButton fab;

    private DevicesViewModel devicesViewModel;
    private InsightParamsViewModel paramsViewModel;
    private InsightParamsViewModel resetViewModel;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Baseline subtracted in updateView for devices that have no snapshot from reset, so their
     * today figure is taken as reported.
     */
    private static final InsightParams EMPTY_INSIGHT_PARAMS = new InsightParams("0|0|0|0|0|0|0|0|0|0.0|0");

    private SSDPDiscovery ssdpDiscovery;
    private SoapPoller soapPoller;

    private long TEST = System.currentTimeMillis();

    DecimalFormat df = new DecimalFormat("#.#");

    /**
     * Filled by updateView in this order: total current in W, today's average in W, then one
     * current value in W per device that has params.
     */
    private ArrayList<Double> lastCurrent = new ArrayList<>();
    /**
     * Kept between updates: updateView only recomputes it after more than one minute, and reset
     * sets it to 0.
     */
    private double lastTodayAverage;
    private double lastTodayTotal;

    /**
     * Notified at the end of each updateView; duplicates are allowed.
     */
    private List<DeviceUpdate> deviceUpdateListeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "*** onCreate()");
        // Set before super.onCreate and setContentView so the no-action-bar theme is in effect
        // when the layout is inflated; the layout's toolbar then becomes the action bar.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(getApplicationContext(), getString(R.string.ad_app_id));

        setContentView(R.layout.activity_main);

        animRotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Null after onPause, so a tap while paused does nothing.
                if (ssdpDiscovery != null) {
                    ssdpDiscovery.discover(MainActivity.this);

                    animateFab();

                }
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        MyFragmentPagerAdapter fragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(fragmentPagerAdapter);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // All three view models are scoped to this activity; the distinct keys "params" and
        // "reset" give two separate instances of the same class.
        devicesViewModel = ViewModelProviders.of(this).get(DevicesViewModel.class);
        paramsViewModel = ViewModelProviders.of(this).get("params", InsightParamsViewModel.class);
        resetViewModel = ViewModelProviders.of(this).get("reset", InsightParamsViewModel.class);

    }

    private void animateFab() {
        // Rotates the button only while a discovery is actually running; finished() stops the
        // rotation.
        if (ssdpDiscovery != null && ssdpDiscovery.isDiscovering()) {
            fab.startAnimation(animRotate);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_about) {

            showAboutDialog();

        } else if (id == R.id.nav_whats_new) {

            // The version name fills the new_uri template; it is empty if the package lookup
            // fails.
            showWebpage(String.format(getString(R.string.new_uri), getVersionName()));

        } else if (id == R.id.nav_reset) {

            reset();

        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Copies each device's latest params into the reset model, so updateView subtracts that
     * snapshot and today's energy counts from this moment. Only devices that already have params
     * get a snapshot.
     */
    private void reset() {

        // Reset params in the sense of setting today to the current.

        Map<String, InsightParams> insightParams = paramsViewModel.getInsightParams().getValue();

        for (String id: insightParams.keySet()) {

            resetViewModel.addInsightParams(id, insightParams.get(id));

        }

        // Reset the time so we have a better idea how many minutes we have come.
        TimeUtils.setResetTime();

        // Change the today average
        lastTodayAverage = 0;
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "*** onPause()");
        // The listener is removed before shutdown so a late result cannot call back into a paused
        // activity; nulling the fields is what the callbacks test.
        if (ssdpDiscovery != null) {
            ssdpDiscovery.removeListener(this);
            ssdpDiscovery.shutdown();
            ssdpDiscovery = null;
        }

        if (soapPoller != null) {
            soapPoller.shutdown();
            soapPoller = null;
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "*** onResume()");
        super.onResume();

        // New instances on every resume, since onPause discards the old ones.
        soapPoller = new SoapPoller();
        ssdpDiscovery = new SSDPDiscovery(this);

        // Runs discovery one second after resume; the null check covers a pause that happened
        // within that second.
        viewPager.postDelayed(() -> {
            if (ssdpDiscovery != null) {
                ssdpDiscovery.discover(MainActivity.this);
                animateFab();
            }
        }, 1000);

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("5E522C109998F1BCCF250A8C7B426A69")
                .build();
        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "*** onDestroy()");
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "*** onStop()");
        super.onStop();
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "*** onStart()");
        super.onStart();
    }

    @Override
    public void discovered(Map<String, String> broadcast) {

        // Called per response with the parsed broadcast headers; the LOCATION header points at the
        // device description.
        Log.d(TAG, "Hmm, discovery has found " + broadcast.get("ST"));

        try {

            String location = broadcast.get(SSDPUtils.KEY_LOCATION);

            URL url = new URL(location);

            // Runs when the description download completes: devices the parser cannot read are
            // dropped, and the rest get their URL recorded.
            HTTPUtils.GetCallback getCallback = httpResult -> {

                Device device = BelkinService.getDeviceInformation(httpResult);

                if (device != null) {

                    device.setDeviceURL(url);

                    // Posted to the view pager so the view model is changed on the UI thread.
                    viewPager.post(() -> devicesViewModel.addDevice(device));

                    // Get the url for the service.
                    Map<String, String> control = BelkinService.getService(httpResult, "SCPDURL", "/insightservice.xml");

                    // Null once the activity is paused, in which case the device is listed but not
                    // polled.
                    if (soapPoller != null)
                        soapPoller.add(device, url, control, this);
                }

            };

            HTTPUtils.getData(getCallback, location);

        } catch (MalformedURLException e) {
            Log.w(TAG, "Discovery error "+e.getMessage());
            e.printStackTrace();
        }

    }

    @Override
    public void finished() {
        Log.d(TAG, "Hmm, discovery has finished");
        // Posted to the button so the animation and snackbar are handled on the UI thread.
        fab.post(() -> {

            Animation animation =  fab.getAnimation();
            // Only a running animation is cancelled and cleared, so the button returns to rest.
            if (animation != null && !animation.hasEnded()) {
                animation.cancel();
                animation.reset();
                fab.setAnimation(null);
            }

            // No devices known yet, either from this run or an earlier one, so the user is told
            // none were found.
            if (devicesViewModel.size() == 0)  {
                Snackbar.make(fab, R.string.no_switches, Snackbar.LENGTH_LONG).show();
            }

        });
    }

    @Override
    public void response(int counter, Device device, Object response) {

        // 1000 identifies an insight parameters response
        if (counter == 1000) {

            // Stored and recomputed on the UI thread, so updateView never runs alongside another
            // update.
            viewPager.post(() -> {
                paramsViewModel.addInsightParams(device.getUniqueId(), (InsightParams) response);
                updateView();
            });

        }
    }

    /**
     * Recomputes every figure from the stored params. With two devices at 1500 and 500 mW, the
     * list goes from [1.5, 0.5] to [2.0, 1.5, 0.5] once the total is inserted, then to [2.0, avg,
     * 1.5, 0.5].
     */
    private void updateView() {

        lastCurrent.clear();

        double mins = TimeUtils.getMinutesSinceMidnightOrReset();

        Map<String, InsightParams> insightParams =  paramsViewModel.getInsightParams().getValue();
        Map<String, InsightParams> insightResets =  resetViewModel.getInsightParams().getValue();

        double current = 0d;
        double today = 0d;

        Map<String, Device> devices = devicesViewModel.getDevices().getValue();

        // Goes over known devices rather than stored params, so params for a device not in the
        // devices model are ignored.
        for (String id : devices.keySet()) {

            InsightParams params = insightParams.get(id);

            if (params != null) {

                InsightParams reset = insightResets.containsKey(id) ? insightResets.get(id) : EMPTY_INSIGHT_PARAMS;

                current += params.getCurrentMw();
                today += (params.getTodayMw() - reset.getTodayMw());

                lastCurrent.add(params.getCurrentMw() / 1000D);

            }

        }

        lastCurrent.add(0, current / 1000D);

        // W = Mw / 1,000,000.

        lastTodayTotal = today / 1000000.0D / 60.0D;

        // Avoids dividing by a near-zero minute count right after midnight or a reset. Example:
        // 600,000 over 300 minutes gives 2000, and the division by 1000 gives 2.0 W.
        if (mins > 1D) {
            lastTodayAverage = today / mins;
            lastTodayAverage /= 1000.0D; // W instead of mW.
        }

        // Inserted after the total, so index 1 always holds the average and device values start at
        // index 2.
        lastCurrent.add(1, lastTodayAverage);

        for (DeviceUpdate listener : deviceUpdateListeners) {
            listener.deviceChange();
        }
    }

    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * Both fragments are created once per adapter and returned on every getItem call.
         */
        private Fragment devices = new DevicesFragment();
        private Fragment realtimeChart = new RealtimeChartFragment();

        MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Position 0 is the device list; any other position gives the chart, matching the
            // count of 2.
            if (position == 0) {
                return devices;
            } else {
                return realtimeChart;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Devices";
                default:
                    return "Real-time chart";
            }
        }
    }

    private void showAboutDialog() {

        // Wrapped in AppTheme so the dialog is styled by the app theme rather than the activity's
        // no-action-bar theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));

        View v = getLayoutInflater().inflate(R.layout.about_dialog, null, false);

        TextView tv = v.findViewById(R.id.detail_about_version);
        tv.setText(getVersionString());

        builder.setView(v);
        builder.show();
    }

    private void showWebpage(String uri) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));

        // Starts the browser only if some activity can handle the URI, so no exception is raised
        // when none is installed.
        if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            startActivity(intent);
        }

    }

    private String getVersionString() {
        try {

            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The app_version string takes the version name as argument 0 and the version code as
            // argument 1; "?" is shown if the package lookup fails.
            return MessageFormat.format(getString(R.string.app_version), pi.versionName, pi.versionCode);

        } catch (PackageManager.NameNotFoundException e1) {
            return "?";
        }
    }

    private String getVersionName() {
        try {

            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            return pi.versionName;

        } catch (PackageManager.NameNotFoundException e1) {
            return "";
        }
    }

    @Override
    public double[] getCurrentValues() {
        // Returns a snapshot of the last updateView: total, average, then each device's current.
        return Utils.toPrimitive(lastCurrent);
    }

    @Override
    public double getTodayAverage() {
        return lastTodayAverage;
    }

    @Override
    public double getTodayTotal() {
        return lastTodayTotal;
    }

    @Override
    public void addDeviceUpdateListener(DeviceUpdate listener) {
        // A null listener is ignored, so deviceChange can be called on every entry without checks.
        if (listener != null)
            deviceUpdateListeners.add(listener);
    }
}
