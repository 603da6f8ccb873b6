/*
 * Runs getgpsClass and Alarm under Robolectric with a shadowed location manager. fixAt plants a
 * last known fix for the provider getgpsClass will pick, rows() reads TABLE_mdata back, and the
 * settings start signed in as me@x. The tests cover the request path, the two early exits, the
 * periodic distance gate and the alarm that triggers it.
 */
package rus.ti.gde;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import rus.ti.gde.task.getgpsClass;
import rus.ti.gde.utils.Alarm;
import rus.ti.gde.utils.DBHandler;
import rus.ti.gde.utils.EndPoints;
import rus.ti.gde.utils.mData;
import rus.ti.gde.utils.settings;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    /**
     * Requester data as getgpsClass parses it: loginid becomes jsn_kom and username becomes
     * jsn_kom2.
     */
    private static final String REQUEST = "{\"loginid\":\"ann@x\",\"username\":\"Ann\"}";
    private Application app;

    @Before
    public void setUp() {
        TestServer.base();
        app = RuntimeEnvironment.getApplication();
        new settings(app);
        settings.setMail("me@x");
        settings.setmName("Me");
    }

    private void fixAt(double lat, double lon) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Uses the same provider lookup as getgpsClass, so the planted fix is the one it reads.
        Location loc = new Location(lm.getBestProvider(new Criteria(), false));
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        shadowOf(lm).setLastKnownLocation(loc.getProvider(), loc);
    }

    private List<mData> rows() {
        return new DBHandler(app).getAllmData(EndPoints.TABLE_mdata);
    }

    @Test
    public void requestFixIsStoredAndSent() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        fixAt(55.75, 37.62);
        new getgpsClass(app, REQUEST, "0", "http://ava");
        // The row is stored before the upload, so it is there at once; the server reply arrives
        // later in the log.
        assertEquals(1, rows().size());
        JSONObject rec = new JSONObject(rows().get(0).getjsn_data());
        assertEquals("me@x", rec.getString("jsn_vkid"));
        assertEquals("Me", rec.getString("jsn_name"));
        assertEquals("55.75", rec.getString("jsn_lat"));
        assertEquals("ann@x", rec.getString("jsn_kom"));
        assertEquals("Ann", rec.getString("jsn_kom2"));
        assertEquals("http://ava", rec.getString("jsn_ava"));
        // Request fixes also update the last location.
        assertEquals("55.75|37.62", settings.getLastLoc());
        Wait.until(() -> !ShadowLog.getLogsForTag("coor_send").isEmpty());
        assertEquals("{\"error\":false,\"message\":\"Координаты сохранены\"}",
                ShadowLog.getLogsForTag("coor_send").get(0).msg);
    }

    @Test
    public void noPermissionOrNoFixStoresNothing() {
        // No permission granted yet, so nothing is stored even with a fix available.
        fixAt(55.75, 37.62);
        new getgpsClass(app, REQUEST, "0", "");
        assertTrue(rows().isEmpty());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Permission but no fix still stores nothing, and the last location stays unset.
        shadowOf(lm).setLastKnownLocation(lm.getBestProvider(new Criteria(), false), null);
        new getgpsClass(app, REQUEST, "0", "");
        assertTrue(rows().isEmpty());
        assertEquals("", settings.getLastLoc());
    }

    @Test
    public void periodicFixSkippedWhenCloserThanMinDistance() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        settings.setMinRast("100");
        settings.setLastLoc("55.75|37.62");
        // 0.0005° of latitude is about 55 m, below the 100 m minimum, so nothing is stored and the
        // last location is unchanged.
        fixAt(55.7505, 37.62);
        new getgpsClass(app, "", "0", "");
        assertTrue(rows().isEmpty());
        assertEquals("55.75|37.62", settings.getLastLoc());
        // 0.01° north is about 1.1 km, so this periodic fix is stored with kom "servis".
        fixAt(55.76, 37.62);
        new getgpsClass(app, "", "0", "");
        assertEquals(1, rows().size());
        assertEquals("servis", new JSONObject(rows().get(0).getjsn_data()).getString("jsn_kom"));
        assertEquals("55.76|37.62", settings.getLastLoc());
    }

    @Test
    public void alarmRepeatsAndTakesFix() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        fixAt(55.75, 37.62);
        ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Alarm alarm = new Alarm();
        // 15 minutes must become a 900000 ms repeat interval.
        alarm.SetAlarm(app, 15);
        ShadowAlarmManager.ScheduledAlarm scheduled = am.peekNextScheduledAlarm();
        assertEquals(15 * 60000L, scheduled.getIntervalMs());
        // The scheduled PendingIntent targets Alarm itself; firing it by hand takes one periodic
        // fix.
        android.content.Intent fired = shadowOf(scheduled.operation).getSavedIntent();
        assertEquals(Alarm.class.getName(), fired.getComponent().getClassName());
        alarm.onReceive(app, fired);
        assertEquals("servis", new JSONObject(rows().get(0).getjsn_data()).getString("jsn_kom"));
        // A repeating alarm stays scheduled after firing, until CancelAlarm finds the same
        // PendingIntent.
        assertEquals(1, am.getScheduledAlarms().size());
        alarm.CancelAlarm(app);
        assertTrue(am.getScheduledAlarms().isEmpty());
    }
}
