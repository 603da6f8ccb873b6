package rus.ti.gde;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowNotificationManager;

import rus.ti.gde.utils.DBHandler;
import rus.ti.gde.utils.EndPoints;
import rus.ti.gde.utils.MyNotificationManager;
import rus.ti.gde.utils.NotificationReceiverO;
import rus.ti.gde.utils.mData;
import rus.ti.gde.utils.settings;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private Application app;
    private MyNotificationManager mnm;
    private ShadowNotificationManager nm;

    @Before
    public void setUp() {
        TestServer.base();
        app = RuntimeEnvironment.getApplication();
        new settings(app);
        MyNotificationManager.notifMap.clear();
        mnm = new MyNotificationManager(app);
        nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private Intent open() {
        return new Intent(app, MapActivity.class);
    }

    /**
     * Posts a request under id 235 with the requester's JSON in jsnStringData, an empty avatar and
     * a separate "NO" intent. It then returns that notification's action buttons so callers can
     * check or fire them.
     */
    private Notification.Action[] postRequest() {
        Intent req = open().putExtra("jsnStringData", "{\"loginid\":\"ann@x\",\"username\":\"Ann\"}");
        mnm.showSmallNotificationWithBut("Запрос", "Ann", "235", req.putExtra("ava", ""), new Intent("NO"), "");
        return nm.getNotification(235).actions;
    }

    @Test
    public void postsEnabledRequestInboxWhiteListAndBigPicture() {
        mnm.showNotification_enable("Где", "вкл", open());
        // FLAG_ONGOING_EVENT is one bit of flags, so it is masked out. A nonzero result means the
        // notice cannot be swiped away.
        assertTrue((nm.getNotification(1234).flags & Notification.FLAG_ONGOING_EVENT) != 0);

        Notification.Action[] actions = postRequest();
        assertEquals("разрешить", actions[0].title.toString());
        assertEquals("отклонить", actions[1].title.toString());

        // Three messages from two distinct sources ("a" twice, "b" once) must be summarised as 3
        // new from 2 sources.
        for (String m : new String[] {"a", "b", "a"}) mnm.showSmallNotification("t", m, "0", open(), "");
        assertEquals("Новых: 3 от 2 ист-ов",
                nm.getNotification(415).extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());

        mnm.showSmallNotification_getzapros("Белый список", "Ann", "0", open(), "");
        assertEquals("Белый список", nm.getNotification(789).extras.getString(Notification.EXTRA_TITLE));

        mnm.showBigNotification("Картинка", "<b>текст</b>", "http://127.0.0.1:1/none.png", "0", open());
        assertEquals("Картинка", nm.getNotification(1).extras.getString(Notification.EXTRA_TITLE));
        // The picture URL points at port 1 on localhost, so no picture is loaded. The big
        // notification must still be posted, without EXTRA_PICTURE.
        assertNull(nm.getNotification(1).extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void inboxKeepsAtMostFiveSources() {
        // Eight messages from seven distinct sources are posted. The expected inbox still holds
        // only five text lines, and its summary reads 6 new from 5 sources, not 8 from 7.
        for (String m : new String[] {"1", "2", "3", "4", "5", "6", "7", "7"}) {
            mnm.showSmallNotification("t", m, "0", open(), "");
        }
        Notification n = nm.getNotification(415);
        assertEquals(5, n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
        assertEquals("Новых: 6 от 5 ист-ов", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
    }

    @Test
    public void cancelAllLeavesEnabledNotification() {
        mnm.showNotification_enable("Где", "вкл", open());
        mnm.showSmallNotification("t", "a", "0", open(), "");
        mnm.showSmallNotification_getzapros("t", "b", "0", open(), "");
        // Cancelling all must remove the inbox (415) and white-list (789) notices but keep the
        // ongoing one (1234).
        mnm.NotifCancelALL();
        assertNull(nm.getNotification(415));
        assertNull(nm.getNotification(789));
        assertNotNull(nm.getNotification(1234));
    }

    @Test
    public void allowActionCancelsAndSendsLocation() throws Exception {
        // Fakes a location: fine-location permission is granted, and a last known fix at 55.75,
        // 37.62 is set on the provider LocationManager picks, so the receiver finds a position
        // without hardware.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location loc = new Location(lm.getBestProvider(new Criteria(), false));
        loc.setLatitude(55.75);
        loc.setLongitude(37.62);
        shadowOf(lm).setLastKnownLocation(loc.getProvider(), loc);
        settings.setMail("me@x");
        // The first action's PendingIntent is unwrapped to its saved Intent, which must target
        // NotificationReceiverO. Calling onReceive directly then runs the handler synchronously on
        // this thread.
        Intent yes = shadowOf(postRequest()[0].actionIntent).getSavedIntent();
        assertEquals(NotificationReceiverO.class.getName(), yes.getComponent().getClassName());
        new NotificationReceiverO().onReceive(app, yes);

        // After allow, the request notice 235 must be gone, and exactly one mdata row must hold
        // the requester's loginid from the request JSON in jsn_kom.
        assertNull(nm.getNotification(235));
        List<mData> rows = new DBHandler(app).getAllmData(EndPoints.TABLE_mdata);
        assertEquals(1, rows.size());
        assertEquals("ann@x", new JSONObject(rows.get(0).getjsn_data()).getString("jsn_kom"));
    }
}
