/*
 * Robolectric tests of the AppsFlyer analytics path: the activity and exit plugins that initialise
 * it, AnalyticsTracker's buffering of early events, and AppsflyerHelper's conversion handling and
 * posts to the game server. Each test starts a GameServer through Tests.startServer and stops it
 * afterwards. Requests can arrive after the triggering call returns, so the tests poll with
 * Tests.waitFor before reading server.received. AppsFlyerLib fields such as events, starts and
 * conversionData let the tests read what was sent and set what will be reported back.
 */
package com.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerLib;
import com.model.base.BaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.analytics.AnalyticsTracker;
import app.analytics.AppsflyerActivityPlugin;
import app.analytics.AppsflyerExitPlugin;
import app.analytics.AppsflyerHelper;
import common.AppLogger;
import common.LocalPrefs;
import common.UserManager;
import gameserver.GameServer;
import plugin.ServiceLocator;
import service.Analytics;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private GameServer server;

    @Before
    public void startServer() throws Exception {
        server = Tests.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void exitPluginInitialisesAnalyticsAndSignals700() {
        // With ANDROID_ID set, the customer user id is expected to be that id, a bar, then the
        // user id; creating MainActivity starts AppsFlyer once and shows the welcome dialog.
        Settings.Secure.putString(BaseApp.app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        assertEquals("placeholder-appsflyer-key", appsFlyer.devKey);
        assertEquals("device-1|" + UserManager.getInstance().getUserId(activity), appsFlyer.customerUserId);
        assertTrue(appsFlyer.tcfDataCollection);
        assertEquals(1, appsFlyer.starts);
        assertTrue(activity.welcomeDialog.isShowing());
        List<Integer> exits = new ArrayList<>();
        // The first onCreate runs before any listener is set; after setListener, onCreate signals
        // 700 exactly once.
        AppsflyerExitPlugin plugin = new AppsflyerExitPlugin();
        plugin.onCreate(activity, null);
        plugin.setListener(exits::add);
        plugin.onCreate(activity, null);
        assertEquals(List.of(700), exits);
    }

    @Test
    public void activityPluginInitialisesAnalyticsOnlyWhenNotEnabled() {
        Robolectric.buildActivity(MainActivity.class).create().start();
        assertEquals(1, AppsFlyerLib.getInstance().starts);
        // After the registry is cleared, two onStart calls raise starts from 1 to only 2, and
        // Analytics is enabled afterwards.
        ServiceLocator.getInstance().services.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        AppsflyerActivityPlugin plugin = new AppsflyerActivityPlugin();
        plugin.onStart(activity, null);
        plugin.onStart(activity, null);
        assertEquals(2, AppsFlyerLib.getInstance().starts);
        assertTrue(ServiceLocator.getInstance().get(Analytics.class).isEnabled());
    }

    @Test
    public void trackerHoldsEventsUntilInitThenSendsThem() {
        // Three events tracked before init send nothing; init sends them in order, so with the
        // day, time and impression events the total is 6, and the null map goes out as an empty
        // one.
        AnalyticsTracker tracker = new AnalyticsTracker();
        tracker.trackEvent("level", Map.of("n", 1));
        tracker.trackEvent("level", Map.of("n", 2));
        tracker.trackEvent("open", null);
        assertTrue(AppsFlyerLib.getInstance().events.isEmpty());
        tracker.init(BaseApp.app());
        tracker.trackUserDay(3);
        tracker.trackUserTime(10);
        tracker.trackAdImpression("appLovin", "network", "BANNER", "unit", 0.5, "USD");
        Map<String, Map<String, Object>> sent = new HashMap<>();
        AppsFlyerLib.getInstance().events.forEach(event -> sent.put(event.getKey(), event.getValue()));
        assertEquals(6, AppsFlyerLib.getInstance().events.size());
        assertEquals(List.of(Map.entry("level", Map.of("n", 1)), Map.entry("level", Map.of("n", 2))), AppsFlyerLib.getInstance().events.subList(0, 2));
        assertEquals(Map.of(), sent.get("open"));
        assertTrue(sent.containsKey("user_day_3") && sent.containsKey("user_time_10"));
        assertEquals(Set.of("ad_platform", "ad_source", "ad_format", "ad_unit_name", "value", "currency", "af_revenue", "af_currency"),
                sent.get("ad_impression").keySet());
    }

    @Test
    public void conversionDataGoesToTheReporterPrefsAndServer() throws Exception {
        // A non-organic result is expected to set attributionStatus to -1 and post the conversion
        // fields under new names to /user/attribution; the empty af_siteid leaves the earlier
        // stored afsite unchanged.
        LocalPrefs.getInstance().putString("afsite", "earlier");
        AppsFlyerLib.getInstance().conversionData = new HashMap<>(Map.of("af_status", "Non-organic", "media_source", "net",
                "campaign", "spring", "af_siteid", "", "af_ad", "creative", "af_ad_id", "7", "af_channel", "ch", "adset", "set", "adset_id", "9"));
        AppsflyerHelper helper = AppsflyerHelper.getInstance();
        helper.init(BaseApp.app());
        assertEquals(-1, helper.attributionStatus);
        // Three requests are expected, one of them /user/attribution; the other two are not
        // checked here.
        Tests.waitFor(() -> server.received.size() == 3);
        GameServer.Request report = server.received.stream().filter(request -> request.path().equals("/user/attribution")).findFirst().get();
        assertEquals(Map.of("afid", AppsFlyerLib.getInstance().getAppsFlyerUID(BaseApp.app()), "afsource", "net", "afcampaign", "spring",
                "ad_creative_name", "creative", "ad_creative_id", "7", "afchannel", "ch", "adset_name", "set", "adset_id", "9"), report.form());
        assertEquals("net", LocalPrefs.getInstance().getString("afsource", ""));
        assertEquals("earlier", LocalPrefs.getInstance().getString("afsite", ""));
        // An organic result sets the status to 0, and null conversion data leaves the previous
        // status, here 5, unchanged.
        AppsFlyerLib.getInstance().conversionData = Map.of("af_status", "Organic");
        helper.init(BaseApp.app());
        assertEquals(0, helper.attributionStatus);
        AppsFlyerLib.getInstance().conversionData = null;
        helper.attributionStatus = 5;
        helper.init(BaseApp.app());
        assertEquals(5, helper.attributionStatus);
    }

    @Test
    public void appsFlyerIdIsPostedWithTheUserInfoHeader() throws Exception {
        // Posting an id is preceded by a /user/info request, and both requests carry the same user
        // and device ids.
        AppsflyerHelper.getInstance().postAppsFlyerId("af-1");
        Tests.waitFor(() -> server.received.size() == 2);
        GameServer.Request info = server.received.get(0);
        GameServer.Request post = server.received.get(1);
        assertEquals(List.of("/user/info", "/user/afid"), List.of(info.path(), post.path()));
        assertEquals(Map.of("afid", "af-1"), post.form());
        assertEquals(info.userId() + info.deviceId(), post.userId() + post.deviceId());
        // An empty id still causes a /user/info request but no /user/afid; the two markers follow
        // it.
        AppsflyerHelper.getInstance().postAppsFlyerId("");
        passMarkers();
        assertEquals(List.of("/user/info", "/user/afid", "/user/info", "/user/marker", "/user/marker"), paths());
        // While the server is down the af-2 post is lost: after the restart only the two new
        // markers arrive, with no later /user/afid.
        server.stop();
        AppsflyerHelper.getInstance().postAppsFlyerId("af-2");
        passMarkers();
        server = Tests.startServer();
        passMarkers();
        assertEquals(List.of("/user/marker", "/user/marker"), paths());
    }

    private List<String> paths() {
        return server.received.stream().map(GameServer.Request::path).collect(Collectors.toList());
    }

    private static void passMarkers() throws InterruptedException {
        Tests.passMarker();
        Tests.passMarker();
    }

    @Test
    public void withoutAKeyNothingStartsButEventsStillGoOut() {
        // Without appsflyerKey, init logs the failure, registers no conversion listener and makes
        // no start; debug logging still raises the log level to VERBOSE, and trackEvent still
        // records the event.
        Tests.removeSetting("appsflyerKey");
        AppLogger.debugEnabled = true;
        AppsflyerHelper.getInstance().init(BaseApp.app());
        assertEquals(AFLogger.LogLevel.VERBOSE, AppsFlyerLib.getInstance().logLevel);
        assertTrue(ShadowLog.getLogsForTag("AppsflyerHelper").stream().anyMatch(log -> log.msg.equals("init failed, have no  appsflyerKey")));
        assertNull(AppsFlyerLib.getInstance().conversionListener);
        assertEquals(0, AppsFlyerLib.getInstance().starts);
        AppsflyerHelper.getInstance().trackEvent("level", new HashMap<>());
        assertEquals("level", AppsFlyerLib.getInstance().events.get(0).getKey());
    }
}
