/*
 * Robolectric tests that drive MainActivity against simulated Insight switches from InsightSwitch,
 * each given as a name=value argument whose value shows up as that switch's watts. They check
 * discovery, polling, totals, charts, navigation, reset, and the Belkin XML and params parsing.
 * start creates the switches and then the activity. polled also waits until the current line
 * counts every switch and getCurrentValues has two more values than there are switches. The After
 * method pauses the activity and closes the switches so the next test does not see them. Most
 * waits are capped at 9 s, room for several 3 s poll periods and the 3 s search window.
 */
package com.alvevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alvevik.enums.Status;
import com.alvevik.fragments.RealtimeChartFragment;
import com.alvevik.models.InsightParamsViewModel;
import com.alvevik.soap.belkin.params.InsightParams;
import com.alvevik.stub.InsightSwitch;
import com.alvevik.utils.BelkinService;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import alvevik.com.insightmonitor.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private InsightSwitch switches;

    private ActivityController<MainActivity> controller;

    /**
     * The switches exist before the activity is built and set up, so its first search can find
     * them.
     */
    private MainActivity start(String... switchArgs) throws Exception {
        switches = new InsightSwitch(switchArgs);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private MainActivity polled(String... switchArgs) throws Exception {
        MainActivity activity = start(switchArgs);
        TextView now = activity.findViewById(R.id.current_now);
        // With two switches it waits for text ending in (2 switches) and for four current values.
        Launch.run(9000, () -> now.getText().toString().endsWith("(" + switchArgs.length + " switches)")
                && activity.getCurrentValues().length == switchArgs.length + 2);
        return activity;
    }

    @After
    public void stop() {
        // Tests that never call start, such as the parsing ones, leave controller null and have
        // nothing to close.
        if (controller != null) {
            controller.pause();
            switches.close();
        }
    }

    private static void tap(View root, String text) {
        ArrayList<View> views = new ArrayList<>();
        // Matches text or content description by case-insensitive containment, so it finds menu
        // entries as well as the drawer toggle's description; it clicks the first match and throws
        // IndexOutOfBoundsException when there is none.
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        views.get(0).performClick();
    }

    private static List<String> texts(MainActivity activity) {
        return Launch.texts(activity.getWindow().getDecorView(), new ArrayList<>());
    }

    private static InsightParams params(MainActivity activity, String key) {
        // Returns the first value in the map's iteration order for the model stored under key; an
        // empty map makes next throw NoSuchElementException.
        return ViewModelProviders.of(activity).get(key, InsightParamsViewModel.class).getInsightParams().getValue()
                .values().iterator().next();
    }

    @Test
    public void listsEachSwitchFoundOnce() throws Exception {
        MainActivity activity = start("Kettle=100", "Lamp=60");
        ViewGroup list = activity.findViewById(R.id.devices_list);
        View fab = activity.findViewById(R.id.fab);
        // Waits for both rows and for the fab to have no running animation before tapping it.
        Launch.run(9000, () -> list.getChildCount() == 2 && fab.getAnimation() == null);
        fab.performClick();
        // The tap must start an animation on the fab.
        assertNotNull(fab.getAnimation());
        Launch.run(9000, () -> fab.getAnimation() == null);
        // When the second search's animation has ended, there must still be exactly two rows, so a
        // switch found again is not listed twice.
        assertEquals(2, list.getChildCount());
        assertTrue(texts(activity).containsAll(List.of("Kettle", "Lamp")));
        // The searching hint must be gone once switches are listed.
        assertFalse(texts(activity).contains("Searching for switches…"));
    }

    @Test
    public void saysNoSwitchesOnceASearchFindsNone() throws Exception {
        MainActivity activity = start();
        // No toast may appear in the first 2 s, while the 3 s search window is still open; then
        // the no-switches toast must appear within 5 s.
        Launch.run(2000, () -> false);
        assertNull(ShadowToast.getLatestToast());
        Launch.run(5000, () -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.no_switches), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsEachSwitchsPowerAndTheTotalAndCharts() throws Exception {
        MainActivity activity = polled("Kettle=100", "Lamp=60");
        // 100 W plus 60 W gives the 160.0W total.
        assertEquals("160.0W Current (2 switches)", ((TextView) activity.findViewById(R.id.current_now)).getText());
        List<String> texts = texts(activity);
        // Each row's power line comes right after its name in tree order and shows the switch's
        // watts to one decimal.
        assertTrue(texts.get(texts.indexOf("Kettle") + 1).startsWith("100.0W  "));
        assertTrue(texts.get(texts.indexOf("Lamp") + 1).startsWith("60.0W  "));

        // Page 1 of the pager adapter is the real-time chart.
        RealtimeChartFragment chart = (RealtimeChartFragment) ((ViewPager) activity.findViewById(R.id.container))
                .getAdapter().getItem(1);
        JSONArray names = new JSONArray(chart.getNames());
        JSONArray current = new JSONArray(chart.getCurrent());
        // join keeps JSON quoting, so ["Kettle","Lamp"] becomes "Kettle","Lamp", hence the quoted
        // names in the lookups below.
        List<String> order = List.of(names.join(",").split(","));
        assertEquals(names.length(), current.length());
        // Index 0 holds the 160 W total and index 1 today's average; each later index holds the
        // switch at the same index in names.
        assertEquals(160, current.getDouble(0), 0);
        assertEquals(activity.getTodayAverage(), current.getDouble(1), 0);
        assertEquals(100, current.getDouble(order.indexOf("\"Kettle\"")), 0);
        assertEquals(60, current.getDouble(order.indexOf("\"Lamp\"")), 0);
        WebView web = activity.findViewById(R.id.chart_view);
        byte[] page = activity.getResources().openRawResource(R.raw.linechart).readAllBytes();
        // The chart WebView must be loaded with the raw linechart page unchanged.
        assertEquals(new String(page), shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void keepsPollingPastASwitchThatStopsAnswering() throws Exception {
        // The test name marks Stuck as the switch that stops answering; polling must still deliver
        // fresh params.
        MainActivity activity = start("Stuck=-1", "Lamp=60");
        Launch.run(9000, () -> activity.getCurrentValues().length == 3);
        InsightParams first = params(activity, "params");
        // SoapPoller builds a new InsightParams for every answer, so any later poll gives a
        // different object.
        Launch.run(9000, () -> params(activity, "params") != first);
        assertNotSame(first, params(activity, "params"));
    }

    @Test
    public void tabsAndDrawerAnswerTaps() throws Exception {
        MainActivity activity = start();
        ViewGroup pager = activity.findViewById(R.id.container);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        tap(drawer, "Real-time chart");
        // Tapping the Real-time chart entry must show page 1 and hide page 0.
        assertTrue(pager.getChildAt(1).isShown() && !pager.getChildAt(0).isShown());
        tap(drawer, activity.getString(R.string.navigation_drawer_open));
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Back closes an open drawer instead of leaving the activity.
        activity.onBackPressed();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        tap(drawer, activity.getString(R.string.navigation_drawer_open));
        tap(drawer, "About");
        // Choosing About must close the drawer and open a dialog showing the app name and version.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        TextView version = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.detail_about_version);
        assertEquals("Insight Monitor 1.0 (build 1)", version.getText().toString());
    }

    @Test
    public void whatsNewOpensInABrowserWhenThereIsOne() throws Exception {
        MainActivity activity = start();
        View menu = activity.findViewById(R.id.nav_view);
        tap(menu, "What's new");
        // With no activity to handle the page, the first tap starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("https://alvevik.com/insightmonitor/new/1.0"));
        ResolveInfo browser = new ResolveInfo();
        // Registers a browser for the page intent, so the second tap starts it with that page's
        // URI.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(page, browser);
        tap(menu, "What's new");
        assertEquals(page.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void resetMakesTheReadingsTodaysBaseline() throws Exception {
        MainActivity activity = polled("Heater=600000");
        tap(activity.findViewById(R.id.nav_view), "Reset");
        // Tapping Reset stores the current params under the reset model as the baseline.
        InsightParams baseline = params(activity, "reset");
        TextView total = activity.findViewById(R.id.current_total);
        // Waits until the total line reports energy used since the reset.
        Launch.run(9000, () -> total.getText().toString().contains("used in"));
        // This is the same conversion as in DeviceViewHolder: today's mW·min minus the baseline,
        // divided by 1e6 and by 60, gives kWh.
        double kWh = (params(activity, "params").getTodayMw() - baseline.getTodayMw()) / 1000000D / 60D;
        assertTrue(kWh > 0 && baseline.getTodayMw() > 0);
        // The check runs within a minute of the reset, so the elapsed time reads 0h 00m.
        assertTrue(total.getText().toString().endsWith("kWh used in 0h 00m"));
        // The total line starts with the kWh figure, which must match within 0.001.
        assertEquals(kWh, Double.parseDouble(total.getText().toString().split("kWh")[0]), 0.001);
        // The row must show the same kWh to three places after the 600000.0W reading; both are
        // formatted in the default locale.
        assertTrue(texts(activity).contains(String.format("600000.0W  %.3fkWh today", kWh)));
    }

    @Test
    public void belkinServiceReadsInsightSwitchesOnly() {
        // A minimal setup: an Insight device whose first service has only an SCPDURL and whose
        // second service adds a controlURL.
        String insight = "<root><device><deviceType>urn:Belkin:device:insight:1</deviceType><UDN>uuid:1</UDN>"
                + "<serviceList><service><SCPDURL>/eventservice.xml</SCPDURL></service><service><controlURL>/upnp/"
                + "control/insight1</controlURL><SCPDURL>/insightservice.xml</SCPDURL></service></serviceList></device></root>";
        assertEquals("uuid:1", BelkinService.getDeviceInformation(insight).getUniqueId());
        // A non-Insight deviceType must give null.
        assertNull(BelkinService.getDeviceInformation(insight.replace("device:insight", "device:controllee")));
        // Unclosed XML fails to parse, so elements returns null and so does getDeviceInformation.
        assertNull(BelkinService.getDeviceInformation("<root><device>"));
        // No service has that SCPDURL, so the loop ends and returns null.
        assertNull(BelkinService.getService(insight, "SCPDURL", "/metainfoservice.xml"));
    }

    @Test
    public void insightParamsReadTheirFields() {
        // The state is the first field: 8 must map to STANDBY and 0 to OFF.
        assertEquals(Status.STANDBY, Status.getStatus(new InsightParams("8|0|0|0|0|0|0|4000|0|0.0|8000").getState()));
        assertEquals(Status.OFF, Status.getStatus(new InsightParams("0|0|0|0|0|0|0|0|0|0.0|0").getState()));
    }
}
