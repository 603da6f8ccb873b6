/*
 * Robolectric tests for the settings fragment frgmnt_set, which MapActivity shows in
 * R.id.container when its settings menu item is picked. Each test gets a fresh activity with the
 * fragment already open and drives the fragment's own views: text fields with their save buttons,
 * checkboxes and the enable switch. The tests then check what ended up in the fragment's settings
 * object, in toasts, in scheduled alarms, in notifications and in the requested screen
 * orientation. Account deletion is run against TestServer, once with the fragment detached before
 * the reply and once with the server stopped.
 */
package rus.ti.gde.frgmnts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import rus.ti.gde.MapActivity;
import rus.ti.gde.R;
import rus.ti.gde.TestServer;
import rus.ti.gde.Wait;
import rus.ti.gde.utils.Alarm;
import rus.ti.gde.utils.settings;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The activity and the fragment are rebuilt by setUp before every test, so no test sees
     * another's state.
     */
    private MapActivity act;
    private frgmnt_set frag;
    /**
     * This is the fragment's own settings object, so the assertions read exactly what the fragment
     * wrote.
     */
    private settings set;

    @Before
    public void setUp() {
        // Called before the activity is built; deleteAccountWithoutMailOrServerToastsError later
        // stops it so that the delete request fails.
        TestServer.base();
        act = Robolectric.buildActivity(MapActivity.class).setup().get();
        act.onOptionsItemSelected(new RoboMenuItem(R.id.menu_map_set));
        // Lets the work queued by the menu item run, so that findFragmentById below returns the
        // settings fragment.
        Wait.idle();
        frag = (frgmnt_set) act.getSupportFragmentManager().findFragmentById(R.id.container);
        set = frag.set;
    }

    /**
     * Types text into a field and presses its save button, the same way a user would.
     */
    private void save(EditText field, View button, String text) {
        // Clears any error left by an earlier call, so the getError checks in the loops see only
        // the error set by this save.
        field.setError(null);
        field.setText(text);
        button.performClick();
    }

    @Test
    public void savesIntervalDistanceAndCappedPageSize() {
        save(frag.et_interval, frag.but_interval, "15");
        save(frag.et_minrast, frag.but_minrast, "200");
        // The page size is capped: 900 is stored as 500, and the field is rewritten to show the
        // stored value.
        save(frag.et_count, frag.but_count, "900");
        assertEquals(15, set.getInterval());
        assertEquals("200", set.getMinRast());
        assertEquals(500, set.getCount());
        assertEquals("500", frag.et_count.getText().toString());
        assertEquals(act.getString(R.string.oSaveSuc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invalidFieldsShowErrorAndKeepSettings() {
        String err = act.getString(R.string.mFrgmnt_set_nullpol);
        // An empty value, zero and a value with a leading zero ("05") are all rejected, each with
        // the same message.
        for (String bad : new String[] {"", "0", "05"}) {
            save(frag.et_count, frag.but_count, bad);
            assertEquals(bad, err, String.valueOf(frag.et_count.getError()));
        }
        for (String bad : new String[] {"", "0"}) {
            save(frag.et_interval, frag.but_interval, bad);
            assertEquals(bad, err, String.valueOf(frag.et_interval.getError()));
        }
        save(frag.et_minrast, frag.but_minrast, "");
        assertEquals(err, String.valueOf(frag.et_minrast.getError()));
        // These are the values the settings hold right after setUp; none of the rejected saves may
        // change them.
        assertEquals(50, set.getCount());
        assertEquals(10, set.getInterval());
        assertEquals("5", set.getMinRast());
        assertNotEquals(act.getString(R.string.oSaveSuc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkboxesApplyAlarmScreenRotationAndSound() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowAlarmManager am = shadowOf((AlarmManager) act.getSystemService(Context.ALARM_SERVICE));
        frag.cb_isgg.setChecked(true);
        assertEquals(1, am.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = am.getScheduledAlarms().get(0);
        // The repeat interval is the stored interval in minutes: 10 × 60000 = 600000 ms.
        assertEquals(10 * 60000L, alarm.getIntervalMs());
        // The alarm's PendingIntent targets the Alarm component.
        assertEquals(Alarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        frag.cb_isgg.setChecked(false);
        assertTrue(am.getScheduledAlarms().isEmpty());

        frag.cb_isKSO.setChecked(false);
        // The keep-screen-on flag is read from the static MapActivity.LLset, not from the
        // fragment.
        assertFalse(MapActivity.LLset.getKeepScreenOn());
        frag.cb_isrot.setChecked(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, act.getRequestedOrientation());
        frag.cb_isrot.setChecked(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());
        frag.cb_iszvuk.setChecked(true);
        assertTrue(set.getisZvuk());
    }

    @Test
    public void enableSwitchPostsAndCancelsOngoingNotification() {
        NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
        // Set to false first: setChecked only fires listeners on a real change, so the switch must
        // be off for the next call to post the notification.
        frag.swv.setChecked(false);
        frag.swv.setChecked(true);
        // 1234 is the id the notification is posted under; the ongoing flag keeps it from being
        // swiped away.
        assertTrue((shadowOf(nm).getNotification(1234).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        frag.swv.setChecked(false);
        assertNull(shadowOf(nm).getNotification(1234));
        assertFalse(set.getIsEnable());
    }

    @Test
    public void deleteAccountConfirmedSignsOut() throws Exception {
        set.setMail("me@x");
        set.setmName("Me");
        frag.getView().findViewById(R.id.set_button_del).performClick();
        // Confirms the dialog, which starts the delete request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the user leaves the settings before the reply comes
        act.onOptionsItemSelected(new RoboMenuItem(R.id.menu_map_help));
        act.getSupportFragmentManager().executePendingTransactions();
        // The fragment is detached now, so the reply must still produce the toast and clear the
        // account without the fragment's activity.
        assertNull(frag.getActivity());
        String done = act.getString(R.string.mFrgmnt_set_delsucc);
        // Polls until the success toast appears, since the reply arrives asynchronously.
        Wait.until(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", set.getMail());
        assertEquals("", set.getmName());
    }

    @Test
    public void deleteAccountWithoutMailOrServerToastsError() throws Exception {
        // With no mail stored, the press toasts at once and no confirmation dialog is asked for.
        frag.getView().findViewById(R.id.set_button_del).performClick();
        assertEquals(act.getString(R.string.mFrgmnt_set_delnodata), ShadowToast.getTextOfLatestToast());
        set.setMail("me@x");
        // With the server down, the confirmed request fails, an error toast is shown and the
        // stored mail is kept.
        TestServer.stop();
        frag.getView().findViewById(R.id.set_button_del).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String err = act.getString(R.string.oErr_set);
        Wait.until(() -> err.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("me@x", set.getMail());
    }

    @Test
    public void helpMenuItemShowsHelpPanel() {
        View panel = frag.getView().findViewById(R.id.popup_ma_help_mll);
        // The help panel starts hidden and only the fragment's own help menu item shows it.
        assertEquals(View.GONE, panel.getVisibility());
        frag.onOptionsItemSelected(new RoboMenuItem(R.id.menu_frgmnt_set_help));
        assertEquals(View.VISIBLE, panel.getVisibility());
    }
}
