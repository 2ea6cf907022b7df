/*
 * Checks that the app's statistics calls, from AceshotPrefs reports to page visits and period
 * beans, end up as pending rows in ClientDataCacheManager, read back with readPendingData(100).
 * setUp grants privacy consent, stores a DUID and initialises the tracker for APP_ID before each
 * test, and the rows' JSON is then checked field by field. Further tests show that a blocking rule
 * in drs_sdk_rule or withdrawn consent keeps events out, that a bean of an unknown type is
 * rejected with IllegalStateException, and that validate needs a group, an id and an app id.
 */
package com.oplus.drs.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.oplus.drs.core.model.OTrackEvent;
import com.oplus.drs.core.model.TrackType;
import com.oplus.drs.core.util.OTrackEventUtil;
import com.oplus.drs.rom.sdk.comm.cache.ClientDataCacheManager;
import com.oplus.drs.rom.sdk.comm.db.ClientDataEntity;
import com.oplus.drs.statistics.data.PeriodDataBean;
import com.oplus.drs.statistics.data.TrackEvent;
import com.oplus.drs.statistics.record.DrsRecorder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import prefs.AceshotPrefs;

/** Issue 11: the app's statistics calls end as pending rows of the SDK's cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticsRecordTest {

    private static final String APP_ID = "OPLUS_TRACK_APP_ID";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("privacy_policy_state", true).putString("duid", "duid-1234").commit();
        // as BaseApplication.onCreate does
        OplusTrack.getInstance(APP_ID).init(app, null, true);
    }

    /**
     * Returns up to 100 pending rows in the order they were added, as the order checks below rely
     * on.
     */
    private List<ClientDataEntity> rows() {
        return ClientDataCacheManager.getInstance(app).readPendingData(100);
    }

    @Test
    public void pageClickEndsAsOnePendingRow() throws Exception {
        AceshotPrefs.INSTANCE.setLastPageId(3);
        // With last page 3 and a click on page 7, logMap must hold page_id 7 and from_page_id 3,
        // both as strings.
        AceshotPrefs.reportPageClick(7);

        List<ClientDataEntity> rows = rows();
        assertEquals(1, rows.size());
        assertEquals(APP_ID, rows.get(0).getAppId());
        JSONObject json = new JSONObject(rows.get(0).getData());
        assertEquals("gamesettings_page", json.getString("event_group"));
        assertEquals("page_click", json.getString("event_id"));
        assertFalse(json.getString("uuid").isEmpty());
        assertTrue(json.getLong("eventTime") > 0);
        // The DUID is copied from the preferences written in setUp.
        assertEquals("duid-1234", json.getString("duid"));
        // logMap is stored as a JSON string inside trackInfo, so it is parsed a second time.
        JSONObject logMap = new JSONObject(json.getJSONObject("trackInfo").getString("logMap"));
        assertEquals("7", logMap.getString("page_id"));
        assertEquals("3", logMap.getString("from_page_id"));
    }

    @Test
    public void beansGoToTheirOwnHandlers() throws Exception {
        // The page visit is recorded first, so it is row 0 and the period bean row 1.
        OplusTrack.onPageVisit("12", "3", 1500L);
        OplusTrack.getInstance(APP_ID).addTrackEvent(
                new PeriodDataBean("gamesettings_period", "daily", Collections.singletonMap("k", "v")));

        List<ClientDataEntity> rows = rows();
        assertEquals(2, rows.size());
        assertEquals("page_visit", new JSONObject(rows.get(0).getData()).getString("event_group"));
        JSONObject period = new JSONObject(rows.get(1).getData());
        assertEquals("gamesettings_period", period.getString("event_group"));
        assertEquals("period_data", period.getJSONObject("trackInfo").getString("eventType"));

        try {
            // An anonymous TrackEvent matches none of the known beans; the AssertionError thrown
            // inside the try is not an IllegalStateException, so it still fails the test.
            new DrsRecorder().addTrackEvent(app, APP_ID, new TrackEvent() { });
            throw new AssertionError("unsupported bean accepted");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void ruleOrMissingConsentKeepsEventsOut() {
        // The rule key is blocked_events_ plus the app id, its value group/id, so only the page
        // click is dropped while recordResult still adds its row.
        app.getSharedPreferences("drs_sdk_rule", Context.MODE_PRIVATE).edit()
                .putString("blocked_events_" + APP_ID, "gamesettings_page/page_click").commit();
        AceshotPrefs.reportPageClick(7);
        assertEquals(0, rows().size());
        AceshotPrefs.recordResult("1.0", "success");
        assertEquals(1, rows().size());

        // With consent withdrawn the next result adds nothing, so the count stays at 1.
        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("privacy_policy_state", false).commit();
        AceshotPrefs.recordResult("1.0", "fail");
        assertEquals(1, rows().size());
    }

    @Test
    public void validateNeedsGroupIdAndAppId() {
        // Each failing case empties or nulls exactly one of group, event id and app id.
        assertTrue(OTrackEventUtil.validate(event("g", "e", APP_ID)));
        assertFalse(OTrackEventUtil.validate(event("", "e", APP_ID)));
        assertFalse(OTrackEventUtil.validate(event("g", null, APP_ID)));
        assertFalse(OTrackEventUtil.validate(event("g", "e", "")));
    }

    private static OTrackEvent event(String group, String id, String appId) {
        return new OTrackEvent.Builder(group, id, null, appId, TrackType.DCS, 40201).build();
    }
}
