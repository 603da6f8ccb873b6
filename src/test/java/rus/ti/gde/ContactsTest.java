/*
 * Drives MapActivity's contacts dialog against a local test server. setUp seeds one own record and
 * one record from Ann addressed to Me, opens the dialog through the menu and takes its adapter.
 * Each test presses row buttons and waits for the resulting toast and status text.
 */
package rus.ti.gde;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rus.ti.gde.adapter.MyLVDrugArrayAdapter;
import rus.ti.gde.utils.DBHandler;
import rus.ti.gde.utils.EndPoints;
import rus.ti.gde.utils.mData;
import rus.ti.gde.utils.settings;
import rus.ti.gde.utils.utils;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    private MapActivity act;
    private MyLVDrugArrayAdapter adapter;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestServer.stop();
        TestServer.base();
        act = Robolectric.buildActivity(MapActivity.class).setup().get();
        settings.setMail("me@x");
        settings.setmName("Me");
        DBHandler db = new DBHandler(act);
        String now = utils.getcurtimeFormat();
        // The own periodic record has kom "servis"; Ann's record has kom me@x and kom2 "Me". Only
        // Ann should be listed.
        db.addmydata(EndPoints.TABLE_mdata, new mData(utils.writeJSON_("me@x", "55.7", "37.6", now, "servis", "Me", "", "0", now, "")), "Me", "servis");
        db.addmydata(EndPoints.TABLE_mdata, new mData(utils.writeJSON_("ann@x", "55.8", "37.5", now, "me@x", "Ann", "", "0", now, "Me")), "Ann", "Me");
        act.onOptionsItemSelected(new RoboMenuItem(R.id.menu_map_drugi));
        // The dialog appears only after task_getvkid finishes in the background.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        adapter = (MyLVDrugArrayAdapter) list.getAdapter();
    }

    /**
     * Every button except getloc asks for confirmation first, which is accepted here.
     */
    private void click(int button) {
        adapter.getView(0, null, list).findViewById(button).performClick();
        if (button != R.id.drug_mbut_getloc) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    private String status(View row) {
        return ((TextView) row.findViewById(R.id.drug_TV_issem)).getText().toString();
    }

    @Test
    public void listsOtherContactsAndAddSendsRequest() throws Exception {
        // Two seeded records but one row: the own id is not listed.
        assertEquals(1, adapter.getCount());
        View row = adapter.getView(0, null, list);
        assertEquals("Ann", ((TextView) row.findViewById(R.id.drug_TV_name)).getText().toString());
        click(R.id.drug_mbut_add);
        Wait.until(() -> "Запрос отправлен".equals(ShadowToast.getTextOfLatestToast()));
        // A freshly built row shows the status once the reply arrives.
        assertEquals(act.getString(R.string.mAdapter_zsend), status(adapter.getView(0, null, list)));
    }

    @Test
    public void addAfterTheirRequestJoinsWhiteListAndRemoveResets() throws Exception {
        // Ann's side first sends her own request naming me@x, posted straight to the server.
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.base() + "gdety//send_BL.php").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("loginid=ann%40x&drugid=me%40x&".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        // With Ann's request already on the server, adding puts her in the white list instead of
        // leaving a pending request, and removal becomes possible.
        click(R.id.drug_mbut_add);
        String added = act.getString(R.string.mAdapter_dobbs);
        Wait.until(() -> added.equals(ShadowToast.getTextOfLatestToast()));
        View row = adapter.getView(0, null, list);
        assertEquals(act.getString(R.string.mAdapter_inbs), status(row));
        assertTrue(row.findViewById(R.id.drug_mbut_remov).isEnabled());

        // Removing clears the status and swaps which button is enabled.
        click(R.id.drug_mbut_remov);
        Wait.until(() -> "Удалён из белого списка".equals(ShadowToast.getTextOfLatestToast()));
        row = adapter.getView(0, null, list);
        assertEquals("", status(row));
        assertTrue(row.findViewById(R.id.drug_mbut_add).isEnabled());
        assertFalse(row.findViewById(R.id.drug_mbut_remov).isEnabled());
    }

    @Test
    public void whereToastsServerMessageOrNetworkError() throws Exception {
        // getloc needs no confirmation; the first call toasts the server's message.
        click(R.id.drug_mbut_getloc);
        Wait.until(() -> "Запрос местоположения отправлен".equals(ShadowToast.getTextOfLatestToast()));
        // With the server stopped, the same button toasts oErr_set instead.
        TestServer.stop();
        click(R.id.drug_mbut_getloc);
        String err = act.getString(R.string.oErr_set);
        Wait.until(() -> err.equals(ShadowToast.getTextOfLatestToast()));
    }
}
